package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * subclasses:
 * @see AbstractSolrSearchQuery, handles search against solr server
 */
public abstract class AbstractSolrQuery {

    protected String host = "solr-dev.example";
    protected String port = "8983";
    private String basePath = "solr";
    protected Integer connectionTimeout = 5000;
    /**
     * Sent as "rows" with start 0, so the search is asked for in a single page of up to a million
     * docs.
     */
    private Integer rows = 1000000;
    protected HttpClient httpClient;
    private GetMethod getMethod;
    private List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
    
    /**
     * The timeout is applied here only, so setConnectionTimeout after construction does not change
     * this client.
     */
    public AbstractSolrQuery() {
	httpClient = new HttpClient();
	httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
    }

    
    /**
     * sets path for GETMETHOD
     * abstract method addGetParams() adds the query params
     * create Input Stream, based on query
     */
    public InputStream openStream() throws IOException {
        getMethod = new GetMethod(String.format("http://%s:%s/%s/%s", host, port, basePath, "select"));
	// Parameters of an earlier call are dropped, so only those added by addGetParams are sent
	nameValuePairs.clear();
	addGetParams();
	// Parameters added by addGetParams are sent as the query string of this GET.
	getMethod.setQueryString(nameValuePairs.toArray(new NameValuePair[nameValuePairs.size()]));
	httpClient.executeMethod(getMethod);
	return getMethod.getResponseBodyAsStream();
    }
    /**
     * abstract method that, when overriden, adds params to GETMETHOD
     */
    abstract protected void addGetParams();
    //adds param from outside world
    protected void add(String name, Object value) {
	// value must not be null, since toString is called on it.
	nameValuePairs.add(new NameValuePair(name, value.toString()));
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return basePath;
    }

    public void setPath(String path) {
        this.basePath = path;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Accepts any object, e.g. an Integer port, and stores its string form.
     */
    public void setPort(Object port) {
        this.port = port.toString();
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    
}
