/* Stand-in for the grid platform's space runtime info: only the members the console calls (see README). */
package com.torvelio.core.admin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Per class name (same index in each list): the number of entries and of waiting templates. */
public class SpaceRuntimeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final List<String> m_ClassNames;
    public final List<Integer> m_NumOFEntries;
    public final List<Integer> m_NumOFTemplates;

    public SpaceRuntimeInfo(List<String> classNames, List<Integer> numOfEntries, List<Integer> numOfTemplates) {
        m_ClassNames = classNames;
        m_NumOFEntries = numOfEntries;
        m_NumOFTemplates = numOfTemplates;
    }

    /** A new info with the counts of both, summed per class name; other may be null. */
    public SpaceRuntimeInfo appendSpaceRuntimeInfo(SpaceRuntimeInfo other) {
        SpaceRuntimeInfo sum = new SpaceRuntimeInfo(new ArrayList<String>(m_ClassNames),
                new ArrayList<Integer>(m_NumOFEntries), new ArrayList<Integer>(m_NumOFTemplates));
        if (other != null) {
            for (int i = 0; i < other.m_ClassNames.size(); i++) {
                int index = sum.m_ClassNames.indexOf(other.m_ClassNames.get(i));
                if (index < 0) {
                    sum.m_ClassNames.add(other.m_ClassNames.get(i));
                    sum.m_NumOFEntries.add(other.m_NumOFEntries.get(i));
                    sum.m_NumOFTemplates.add(other.m_NumOFTemplates.get(i));
                } else {
                    sum.m_NumOFEntries.set(index, sum.m_NumOFEntries.get(index) + other.m_NumOFEntries.get(i));
                    sum.m_NumOFTemplates.set(index, sum.m_NumOFTemplates.get(index) + other.m_NumOFTemplates.get(i));
                }
            }
        }
        return sum;
    }
}
