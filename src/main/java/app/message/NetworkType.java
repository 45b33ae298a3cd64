/*
 * A fixed set of named network types with lookup by name string. fromName compares the name
 * against each value and returns the match, or null for a null or unknown name.
 */
package app.message;

import app.common.EpnsListener;

public final class NetworkType implements EpnsListener
{

    private NetworkType(String name)
    {

        instanceCount++;
        this.name = name;
    }

    public static NetworkType fromName(String name)
    {
        NetworkType v = null;
        NetworkType values[] = VALUES;
        if (name != null)
        {
            // Scans VALUES from the end, so TELEPHONE is tried first. Because the names differ,
            // the order does not change the result.
            for (int i = values.length - 1; i >= 0; i--)
            {
                NetworkType tt = values[i];
                if (name.equals(tt.getName2()))
                {
                    v = tt;
                    break;
                }
            }

        }
        return v;
    }

    public String getName2()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }

    private static int instanceCount = 0;
    public static final NetworkType FACEBOOK = new NetworkType("fb");
    private static NetworkType GOOGLE = new NetworkType("google");
    public static final NetworkType TELEPHONE = new NetworkType("tel");
    /**
     * VALUES must follow the three constants, because static initializers run in text order and
     * earlier references would still be null.
     */
    private static final NetworkType VALUES[] = {
        GOOGLE, FACEBOOK, TELEPHONE
    };
    
    private final String name;

}
