/*
 * Orders sessions newest first by negating the natural Date order. A null session or date compares
 * equal to everything.
 */
package com.sysalix.trepn.data.model;

import java.util.Comparator;

public class SessionDateComparator implements Comparator
{
    public SessionDateComparator()
    {
        super();
    }

    public int compareSessionDates(ProfileSession s1, ProfileSession s2)
    {
        return (s1 == null || s1.getDate() == null || s2 == null || s2.getDate() == null) ? 0
                : -s1.getDate().compareTo(s2.getDate());
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareSessionDates((ProfileSession) lhs, (ProfileSession) rhs);
    }
}
