package org.sylavik.phoenix.toc.model;

/**
 * journal identifers, currently either legacy/UUID/PII id or doi articleids
 *
 */
public class JournalId extends AbstractId<JournalDoi> {

    /**
     * This is the legacy form. The value is lower-cased and getDoi returns null.
     */
    public JournalId(String id) {
        super(id);
    }

    public JournalId(JournalDoi journalDoi) {
        super(journalDoi);
    }
}
