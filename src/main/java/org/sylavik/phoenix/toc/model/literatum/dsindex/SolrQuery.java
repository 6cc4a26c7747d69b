/*
 * Adds connection settings and a row count to a query stream. The port is held as text, so callers
 * convert numbers with toString.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

public interface SolrQuery extends SolrQueryStream
{
	public Integer getConnectionTimeout();
	public void setConnectionTimeout(Integer connectionTimeout);
	
	public String getHost();
	public void setHost(String host);
	
	public String getPath();
	public void setPath(String path);
	
	public String getPort();
	public void setPort(String port);

	public void setRows(Integer rows);

    public Integer getRows();
}
