package org.sylavik.phoenix.toc.model;

/**
 * Views of one doi: the raw id, its prefix and suffix, and two escaped forms.
 */
public interface IDoiId {

    /* prefix string */
    public String getPrefix();

    /* doi suffix following the prefix */
    public String getXid();

    /* xml escaped doi id */
    public String getXmlEscapedDoi();

    /* standard doi ids values */
    public String getId();

    /**
     * returns escaped id value (replaces / with _ and . with -)
     *
     * @return escaped id value (replaces / with _ and . with -)
     */
    public String getUIEscapedDoi();
}
