/*
 * Plain holder of a numeric code with label and value strings.
 */
package unnamed;

public final class StatusInfo {
    public int code = 0;
    public String label = null;
    public String value = null;
}
