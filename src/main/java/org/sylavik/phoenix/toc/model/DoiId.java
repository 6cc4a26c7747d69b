package org.sylavik.phoenix.toc.model;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Accepts a doi in plain form ("/" and ".") or escaped form ("_" and "-"). It keeps the doi
 * lower-cased and splits it into prefix and xid.
 */
public class DoiId implements IDoiId, Serializable {

    private String id;
    private String prefix;
    private String xId;

    public DoiId(String id) {

        // A "/" is needed. Without one, every "_" is read as an escaped "/", and if neither is
        // present InvalidDoiIdException is thrown.
        if(id.indexOf('/') > -1) {
            // do nothing
        }
        else if(id.indexOf('_') > -1) {
            id = id.replace('_','/');
        }
        else
            throw new InvalidDoiIdException("missing / or _ in " + id);

        // A "-" without any "." marks the escaped form, and every "-" then becomes ".". For
        // example, "10-2307_123" becomes "10.2307/123", while "10.2307/a-1" keeps its "-".
        if(id.indexOf('-') > -1 && id.indexOf('.') < 0) {
            id = id.replace('-','.');
        }
        else if(id.indexOf('.') > -1) {
            // do nothing
        }
        else
            throw new InvalidDoiIdException("missing - or . in " + id);

        this.id = id.toLowerCase();

        // Splits at the first "/". Prefix and xid keep the input's case, unlike id.
        prefix = id.substring(0, id.indexOf('/'));
        xId = id.substring(id.indexOf('/') +1);
    }

    /**
     * returns curve ball prefix name of doi string value
     *
     * @return curve ball prefix name of doi string value
     */
    @Override
    public String getPrefix() {
        return prefix;
    }


    /**
     * returns curve ball xid of doi value
     *
     * @return curve ball xid of doi value
     */
    @Override
    public String getXid() {
        return xId;
    }


    /**
     * returns xml escaped id value (replaces / with _)
     *
     * @return xml escaped id value (replaces / with _)
     */
    @Override
    public String getXmlEscapedDoi() {
        return id.replace('/','_');
    }


    /**
     * returns id value escaped for curve ball prefix members (replaces / with _ and . with -)
     *
     * @return id value escaped for curve ball prefix members (replaces / with _ and . with -)
     */
    @Override
    public String getUIEscapedDoi() {
        // For ids without their own "_" or "-", passing this value back to the constructor gives
        // the same id.
        return id.replace('/','_').replace('.','-');
    }

    /**
     * url encoded doi (un-safe curve ball issue map html suggests substitute xids to get around
     * issue) returns current doi url encoded (do not use url encoded doi in curve ball methods,
     * use the xid!)
     *
     * @return url encoded doi id
     */
    public String getURLEncodedDoi() {

        try {
            // The platform always supports UTF-8, so the catch never runs.
            return URLEncoder.encode(id,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            // this does not happen, the encoding always exists.
            throw new RuntimeException("this exception was thought unlikely to occur",e);
        }
    }


    /**
     * returns string version of doi id suitable for web characters
     *
     * @return string version of doi id  suitable for web characters
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * conceptual equality of doi member(s)
     */
    @Override
    public boolean equals(Object o) {

        if(o != null && o instanceof DoiId) {
            // Ids are lower-cased at construction, so two dois that differ only in input case are
            // equal.
            return this.getId().equals(((DoiId) o).getId());
        }
        else
            return false;
    }


    /**
     * hashcode implementation
     *
     * @return hashcode implementation
     */
    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }
}
