package org.sylavik.phoenix.toc.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * represents work type values for a content provider journal
 *
 */
public class WorkType implements Serializable {

    /**
     * Must be declared before the constants below. Static fields initialise in order, and each
     * constant's constructor puts itself into this map.
     */
    private static Map instanceMap = new HashMap();

    private String value;
    private String groupName;

    public static final WorkType WORK_MOD = new WorkType("mod");
    public static final WorkType WORK_RETRO = new WorkType("retro");
    public static final WorkType WORK_CIL = new WorkType("cil");
    /**
     * Here ".*" is only a lookup key. This class does not treat it as a pattern, and it gets no
     * group name.
     */
    public static final WorkType WORK_ANY = new WorkType(".*");

    // constant group names
    private static final String SYLAVIK_PHOENIX_MOD_PRODUCTION_MANAGERS = "SYLAVIK_Phoenix_MOD_Production_Managers";
    private static final String SYLAVIK_PHOENIX_RETRO_PRODUCTION_MANAGERS = "SYLAVIK_Phoenix_RETRO_Production_Managers";
    private static final String SYLAVIK_PHOENIX_CIL_PRODUCTION_MANAGERS = "SYLAVIK_Phoenix_CIL_Production_Managers";

    /**
     * Private, so the four constants are the only instances and getType can return only one of
     * them.
     */
    private WorkType(String key) {
        this.value = key;
        this.groupName = getGroupName(key);

        WorkType.instanceMap.put(key, this);
    }

    /**
     * Keys match exactly and case-sensitively, so "MOD" fails. An unknown key throws rather than
     * returning null.
     */
    public static WorkType getType(String key) {
        WorkType type = (WorkType) instanceMap.get(key);
        if (type == null) {
            throw new IllegalArgumentException("failed to locate work type: '" + key + "'");
        }

        return type;
    }

    @Override
    public String toString() {
        return getValue();
    }

    public String getValue() {
        return value;
    }

    /**
     * convenience method to get group names
     *
     * @param key work type value
     * @return group name or null if not found
     */
    private String getGroupName(String key) {

        // The group names are compile-time constants, so they are set even though the WorkType
        // constants are built first. Any other key, including ".*", gets null.
        if(key.equals("mod")) {
            return SYLAVIK_PHOENIX_MOD_PRODUCTION_MANAGERS;
        }
        else if(key.equals("retro")) {
            return SYLAVIK_PHOENIX_RETRO_PRODUCTION_MANAGERS;
        }
        else if(key.equals("cil")) {
            return SYLAVIK_PHOENIX_CIL_PRODUCTION_MANAGERS;
        }
        else return null;
    }


    /**
     * returns group name for this work type
     *
     * @return group name for this work type
     */
    public String getGroupName() {
        return groupName;
    }
}
