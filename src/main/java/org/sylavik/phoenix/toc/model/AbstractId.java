package org.sylavik.phoenix.toc.model;

import java.io.Serializable;

/**
 * archetype object for phoenix object identifiers, those globally (phoenix) unique but not necessarily
 * literatum or mellon doi identifiers.  These objects should be directly comparable.
 *
 */
public abstract class AbstractId <T extends DoiId> implements Serializable, Comparable<AbstractId> {

	// identifier, either doi or legacy
	protected String id;

	// used only when this is a doi identifier
	protected DoiId doi;

	// identifier type, legacy or doi
	private int type;

	public static final int LEGACY_ID = 1;
	public static final int LITERATUM_DOI = 2;

	/**
	 * constructor for legacy identifier values
	 *
	 * @param id a legacy identifier value
	 */
	public AbstractId(String id) {
		// Legacy ids are stored lower-cased, so equality, hashing and sorting ignore the case the
		// value arrived in.
		this.id = id.toLowerCase();
		this.type = LEGACY_ID;
	}

	/**
	 * constructor for doi identifier values
	 *
	 * @param doi a doi identifier value
	 */
	public AbstractId(T doi) {
		// DoiId already lower-cases its id, so both constructors store ids under the same rule.
		this.id = doi.getId().toLowerCase();
		this.doi = doi;
		this.type = LITERATUM_DOI;
	}

	/**
	 * returns the  id
	 *
	 * @return the  id
	 */
	public String getId() {
		return id;
	}

	/**
	 * returns a string suitable for use in approved operations to be written to phoenix data/content xml files.
	 *
	 * @return a string suitable for use in approved operations to be written to phoenix data/content xml files.
	 */
	public String getWriteValue() {

		String returnValue = null;

		// Legacy ids are written upper-cased, so "abc123" becomes "ABC123". Doi ids are written as
		// the doi holds them.
		if(type == LEGACY_ID) {
			returnValue = id.toUpperCase();
		}
		else if (type == LITERATUM_DOI) {
			returnValue = doi.getId();
		}

		return returnValue;
	}

	/**
	 * convenience method to get id suitable for composition into a field value path.
	 *
	 * @return field path id
	 */
	public String getCompositeFieldPathId() {

		String returnValue = null;

		if (this.type == LEGACY_ID) {
			returnValue = id;
		}
		else if (type == LITERATUM_DOI) {
			// For a doi, "10.2307/123" gives "10-2307_123".
			returnValue = getDoi().getUIEscapedDoi();
		}

		return returnValue;
	}

	/**
	 * determines equality, object id to object, string to object, or
	 * string to string.  Which ever is appropriate.
	 *
	 * @param obj some object (doi id, string, ...)
	 * @return true if conceptually equivalent
	 */
	@Override
	public boolean equals(Object obj) {

        String objId = null;

        if(obj instanceof String) {
            objId = (String) obj;
        }
        else if(obj instanceof AbstractId) {
            objId = ((AbstractId)obj).id;
        }
        else {
            return false;
        }

		// The comparison ignores case, so the String "ABC" matches an id stored as "abc".
		return (id.equalsIgnoreCase(objId));
	}

	/**
	 * hashcode
	 *
	 * @return hash code for java.util collections
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * identifier
	 *
	 * @return string conversion for outputs (i.e. error trace outputs)
	 */
	@Override
	public String toString() {
		return id;
	}

	/**
	 * used to sort resultset item identifiers lexicographically
	 *
	 * @param o other entity to compare
	 * @return 0 if equal, value of negative number if less than and value of positive number if greater
	 */
	@Override
	public int compareTo(AbstractId o) {
		// This is plain String order on the lower-cased ids, so legacy and doi ids sort together.
		return id.compareTo(o.id);
	}

	public int getType() {
		return type;
	}

	public T getDoi() {

		// Returns null for legacy ids, so callers must check getType first.
		if(type == LITERATUM_DOI) {
			return (T) doi;
		}
		else {
			return null;
		}
	}
}
