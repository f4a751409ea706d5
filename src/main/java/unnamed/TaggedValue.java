/*
 * Holds an int and a boolean, set by the constructor and only read afterwards.
 */
package unnamed;

final class TaggedValue
{
    private int value;
    private boolean flag = false;

    public TaggedValue(int value, boolean flag)
    {
        this.value = value;
        this.flag = flag;
    }

    public final int getValue() { return value; }
    public final boolean getFlag() { return flag; }
}
