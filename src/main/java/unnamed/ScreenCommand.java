/*
 * Soft-key command carrying a label; screens compare instances by reference.
 */
package unnamed;

public final class ScreenCommand
{
    public String label = null;
    
    public ScreenCommand(String label) {
        this.label = label;
    }
}
