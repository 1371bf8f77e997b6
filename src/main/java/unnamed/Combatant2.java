/*
 * Holds a sprite's icon index and variant together with a tile position, and exposes the icon
 * through two getters.
 */
package unnamed;

public class Combatant2
{
    public byte iconIndex;
    public byte iconVariant;
    public int tileX;
    public int tileY;

    public byte getIconIndex()
    {
        return iconIndex;
    }

    public byte getIconVariant()
    {
        return iconVariant;
    }
}
