/*
 * Checks the model's identifier types: how DoiId parses and escapes a DOI in its plain and
 * UI-escaped forms and refuses malformed ones, how IssueId and JournalId compare with strings and
 * each other and write legacy and DOI values, and how WorkType maps keys to constants.
 */
package org.sylavik.phoenix.toc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModelTest {

    @Test
    public void doiIdParsesBothFormsAndEscapes() {
        // The suffix is lower-cased for getId and for equality, but getXid keeps the case it was
        // given, so "ABC.1" comes back unchanged.
        DoiId plain = new DoiId("10.2307/ABC.1");
        // In the escaped form the prefix dash becomes a dot, the underscore becomes the slash and
        // the suffix dash becomes a dot, which gives the same id as the plain form.
        DoiId escaped = new DoiId("10-2307_abc-1");
        assertEquals("10.2307/abc.1", plain.getId());
        assertEquals(plain, escaped);
        assertEquals("10.2307", plain.getPrefix());
        assertEquals("ABC.1", plain.getXid());
        // Each escaped form derives from the lower-cased id: the XML form swaps only the slash for
        // an underscore, the UI form also turns dots into dashes, and the URL form percent-encodes
        // the slash as %2F.
        assertEquals("10.2307_abc.1", plain.getXmlEscapedDoi());
        assertEquals("10-2307_abc-1", plain.getUIEscapedDoi());
        assertEquals("10.2307%2Fabc.1", plain.getURLEncodedDoi());
        // a plain doi keeps the "-" of its suffix
        assertEquals("10.2307/new-i1", new DoiId("10.2307/new-i1").getId());
    }

    @Test(expected = InvalidDoiIdException.class)
    public void doiIdWithoutSlashOrUnderscoreIsRefused() {
        // Neither a slash nor an underscore separates prefix from suffix, so the value is refused.
        new DoiId("10.2307-abc");
    }

    @Test(expected = InvalidDoiIdException.class)
    public void doiIdWithoutDotOrDashIsRefused() {
        // A slash alone is not enough: with no dot or dash in it the value must be refused.
        new DoiId("102307/abc");
    }

    @Test
    public void idsCompareWithStringsAndWriteByType() {
        // A legacy id is a plain string compared without regard to case, while the DOI-based id
        // wraps a JournalDoi.
        IssueId legacy = new IssueId("Abc123");
        JournalId doi = new JournalId(new JournalDoi("10.2307/J1"));
        assertTrue(legacy.equals("ABC123"));
        assertTrue(doi.equals(new JournalId("10.2307/j1")));
        assertFalse(doi.equals("10.2307/j2"));
        assertFalse(doi.equals(null));
        // Equality also depends on the id type: this JournalId is not equal to a bare DoiId with
        // the same value.
        assertFalse(doi.equals(new DoiId("10.2307/j1")));
        // Legacy ids are written upper-cased and used in paths lower-cased; DOI ids are written as
        // the plain DOI and used in paths in the UI-escaped form.
        assertEquals("ABC123", legacy.getWriteValue());
        assertEquals("10.2307/j1", doi.getWriteValue());
        assertEquals("abc123", legacy.getCompositeFieldPathId());
        assertEquals("10-2307_j1", doi.getCompositeFieldPathId());
        // A legacy id carries no DOI, so getDoi gives null.
        assertNull(legacy.getDoi());
    }

    @Test
    public void workTypeKnowsItsKeysOnly() {
        assertEquals(WorkType.WORK_CIL, WorkType.getType("cil"));
        assertEquals("SYLAVIK_Phoenix_RETRO_Production_Managers", WorkType.WORK_RETRO.getGroupName());
        // The return in the catch is the passing path; reaching the AssertionError means the
        // upper-case key "MOD" was accepted.
        try {
            WorkType.getType("MOD");
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("unknown key accepted");
    }
}
