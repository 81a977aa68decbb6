package app.media;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A convenience class that extends ArrayList and implements the JsonConvertible interface where
 * elements are serialised to JSON via a call to ObjectFormatter.format().
 */
public final class JsonList extends ArrayList implements List, JsonConvertible
{

    /**
     * Converts a List into a JSON array string.
     *
     * @param l the list to convert
     * @return the JSON string representation
     */
    public static String listToString(List l)
    {
            // A convenience null check.
            if (l == null)
            {
                    // A null list gives the bare literal null, not an empty array.
                    return "null";
            }

            // Null elements become null and the rest go through ObjectFormatter.format, separated
            // by commas. A list of a and null gives "[" + format(a) + ",null]"; an empty list
            // gives "[]".
            StringBuffer sb = new StringBuffer();

            Iterator it = l.iterator();
            sb.append('[');

            boolean first = true;

            while (it.hasNext())
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    sb.append(',');
                }

                Object p = it.next();
                if (p == null)
                {
                    sb.append("null");
                    continue;
                }

                sb.append(ObjectFormatter.format(p));
            }

            sb.append(']');

            return sb.toString();
    }

    @Override
    public final String toJson()
    {
        return listToString(this);
    }

    @Override
    public final String toString()
    {
        return listToString(this);
    }
}
