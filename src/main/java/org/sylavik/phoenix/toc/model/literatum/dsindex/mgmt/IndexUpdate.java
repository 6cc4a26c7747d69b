/*
 * Something that writes a change into a Solr index when executed.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

public interface IndexUpdate
{
    public void executeUpdate() throws Exception;
}
