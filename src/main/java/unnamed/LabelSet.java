package unnamed;

public final class LabelSet
{
    private String name = "";
    private String value = "";
    private String label = "";
    private String target = "";

    public final String getTarget()
    {
        return this.target;
    }

    public final void setTarget(String target)
    {
        this.target = target;
    }

    public final String getLabel()
    {
        return this.label;
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }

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
}
