package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.log4j.Logger;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrArray;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDoc;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrString;

/**
 * SolrClient handles comminication with a remote sole server.  It support adding individual documents and deleting based on a 
 * query.
 *
 */
public class SolrClient {
	private String host;
	private String uri;
	private String baseUrl;
	private String protocol;
	private Integer port;
	private static String commit="<commit/>";
	private static String optimize="<optimize/>";
	/**
	 * Holds only the most recently opened update stream. Each update() replaces it, so add and
	 * deleteByQuery must close it before another request is opened on this instance.
	 */
	private OutputStream currentOutputStream;
	
	/**
	 * Constructs an instance of SolrClient.  This instance can be used multiple times as long as all operations
	 * complete successfully.  If a call throws an exception, it is undefined what state the client is in.
	 * @param protocol Protocol: http or https
	 * @param host Host name for the solr server
	 * @param port Port for the solr server
	 * @param uri URI for the solr server (tail of the URL, before /update)
	 */
	public SolrClient(String protocol,String host, Integer port, String uri){
		this.host=host;
		this.port=port;
		this.uri=uri;
		this.baseUrl=String.format("%s://%s:%s/%s", protocol, host, port, uri);		
		
		Logger.getRootLogger().info("url is: "+baseUrl);
	}
	
	/**
	 * Commits the changes to the server and consistutes a transaction boundary.  Additions and changes get stored
	 * in a pending section of the index.
	 * @throws IOException
	 */
	public void commit() throws IOException {
		updateByString(commit);
	}
	
	private XMLStreamWriter updateWithWriter() throws XMLStreamException, FactoryConfigurationError, IOException {
		// This encoding must match the "UTF-8" declared by writeStartDocument in the callers.
		return XMLOutputFactory.newInstance().createXMLStreamWriter(update(),"utf-8");		
	}
	
	/**  
	 * Adds one document to the index.  Calls to this method do not constitute a transaction boundary and must be
	 * committed using the #commit method.
	 */
	public void add(SolrDoc doc) throws XMLStreamException, FactoryConfigurationError, IOException {
		// Defaults allowDups to true.
		add(doc,true);
	}
	
	/**
	 * Adds one document to the index
	 * @param doc Document to add
	 * @param allowDups Value sent as the allowDups attribute of the add request
	 * @throws XMLStreamException
	 * @throws FactoryConfigurationError
	 * @throws IOException
	 */
	public void add(SolrDoc doc, Boolean allowDups) throws XMLStreamException, FactoryConfigurationError, IOException {
		XMLStreamWriter writer=updateWithWriter();
		writer.writeStartDocument("UTF-8","1.0");
		writer.writeStartElement("add");
		writer.writeAttribute("allowDups", allowDups.toString());

		writer.writeStartElement("doc");
		// Single-valued fields are written before array fields. Each array value becomes its own
		// field element under the same name, and an empty array adds nothing.
		for( SolrString field : doc.getFields().values()){
			writeField(writer, field.getName(), field.getValue());
		}
		for(SolrArray field : doc.getArrayFields().values())
			for(String value : field)
				writeField(writer, field.getName(), value);
		writer.writeEndElement();
		writer.writeEndElement();
		writer.writeEndDocument();
		writer.flush();
		writer.close();
		// Closing the XMLStreamWriter does not close the underlying stream, so this explicit close
		// is what sends the buffered request and checks the response.
		currentOutputStream.close();		//TODO HACK
	}
	
	
	
	/**
	 * Writes solr field to stream
	 * @param writer Stream
	 * @param name Name of field
	 * @param value Value of field
	 * @throws XMLStreamException
	 */
	private void writeField(XMLStreamWriter writer, String name, String value) throws XMLStreamException{
		writer.writeStartElement("field");
		writer.writeAttribute("name", name);
		writer.writeCharacters(value);
		writer.writeEndElement();
	}
	
	/**
	 * Deletes documents via query.  Additions and deletes will be treated in the order received.
	 * @param query Query used for deletion
	 * @throws XMLStreamException
	 * @throws FactoryConfigurationError
	 * @throws IOException
	 */
	public void deleteByQuery(String query) throws XMLStreamException, FactoryConfigurationError, IOException{
		XMLStreamWriter writer=updateWithWriter();
		writer.writeStartDocument("UTF-8","1.0");
		writer.writeStartElement("delete");
		writer.writeAttribute("fromPending", "true");
		writer.writeAttribute("fromCommitted", "true");
		writer.writeStartElement("query");
		writer.writeCharacters(query);
		writer.writeEndElement();
		writer.writeEndElement();
		writer.writeEndDocument();
		writer.flush();
		writer.close();
		currentOutputStream.close();
	}
	
	/**
	 * Helper method to wrap strings in the correct type of stream.  Uses UTF-8
	 * @param string
	 * @throws IOException
	 */
	private void updateByString(String string) throws IOException {
		OutputStream stream=update();
		stream.write(string.getBytes("UTF-8"));
		stream.flush();
		stream.close();
		
	}
	
	/**
	 * Collapses the index.  Should be called once after large batches of additions or changes.
	 * @throws IOException
	 */
	public void optmize() throws IOException {
		updateByString(optimize);
	}
	
	/**
	 * Returns a stream for sending XMl updates that match the Solr spec.
	 * @return
	 * @throws IOException
	 */
	public OutputStream update()  throws IOException {
		// Nothing is sent until the returned stream is closed; the body is buffered in memory
		// until then.
		return getOutputStream(newURL("/update"));
	}
	
	/**
	 * Constructs a stream for the url.
	 * @param url
	 * @return
	 * @throws IOException
	 */
	private OutputStream getOutputStream(URL url)  throws IOException {
		Logger.getRootLogger().info("url is now: "+url);
		HCCallbackOutputStream out=new HCCallbackOutputStream(url,this);
		currentOutputStream=out;		//TODO hack to get a reference back to the calling so commit works for XMLStreamWriter. Need to register a handler of some sort, the open routine simply doesn't give you one.
		return currentOutputStream;
	}
	
	/**Simple class that overrides the close method of ByteArrayOutputStream to execute an HTTP post*/
	
	public class HCCallbackOutputStream extends ByteArrayOutputStream {
		private URL url;
		private SolrClient client;
		
		public HCCallbackOutputStream(URL url,SolrClient solrClient ){
			this.url=url;
			this.client=solrClient;
		}
		
		@Override
		public void close() throws IOException{
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			// buffered body. Each call to close posts the body again.
			super.close();
			// If the request fails, the exception is only printed and result stays empty, which
			// processResult turns into a SolrException with an empty message.
			String result="";
			PostMethod pm=null;
			try {
				pm = new PostMethod(url.toURI().toString());
				RequestEntity re = new ByteArrayRequestEntity(toByteArray());
				pm.setRequestEntity(re);
				pm.setRequestHeader("Content-Type","Content-type:text/xml; charset=utf-8");
				pm.setRequestHeader("Accept", "*/*");
				pm.setRequestHeader("User-Agent", "Mozilla/5.0 ( compatible ) " );

	            HttpClient httpclient = new HttpClient();
		        int code = httpclient.executeMethod(pm);
		        Logger.getRootLogger().info("respose code: "+code);
		        result = pm.getResponseBodyAsString();
			} catch (Exception e){
				e.printStackTrace();
			}
			finally {
				if(pm!=null)
					pm.releaseConnection();
				

			}
			// Runs after the connection is released, so a failed status throws out of close.
			client.processResult(result);
		}

	}
	
	/**
	 * Given the response body, determine if we were successful
	 * @param result
	 * @throws IOException
	 */
	private void processResult(String result) throws IOException{
		// Success is recognised only by the substring status="0" appearing anywhere in the body.
		if(result.indexOf("status=\"0\"")<0) {
			// Takes the text between the first ">" and the first "</". For example, "<h1>Bad</h1>"
			// gives start 4, end 7 and the message "Bad". For an empty body start is 0 and end is
			// -1.
			int start=result.indexOf(">")+1;
			int end=result.indexOf("</");
			// fall back to the whole response when it has no element text to extract
			if(end<start)
				throw new SolrException(result);
			throw new SolrException(result.substring(start,end));
		}
	}
	
	private URL newURL(String type) throws MalformedURLException{
		return new URL(baseUrl+type);
	}
	
}
