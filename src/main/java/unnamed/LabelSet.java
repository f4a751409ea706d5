/*
 * Holds name, value, expires and secure strings, each starting empty and read or replaced only
 * through plain getters and setters; nothing checks or links them.
 */
package unnamed;

public final class LabelSet
{
    private String secure = "";
    private String expires = "";
    private String value = "";
    private String name = "";

    public final String getName()
    {
        return this.name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getValue()
    {
        return this.value;
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    public final String getSecure()
    {
        return this.secure;
    }

    public final void setSecure(String secure)
    {
        this.secure = secure;
    }

    public final String getExpires()
    {
        return this.expires;
    }

    public final void setExpires(String expires)
    {
        this.expires = expires;
    }
}
