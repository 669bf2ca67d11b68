/*
 * Plain holder for an account id, account name and selected flag.
 */
package unnamed;

public final class MenuItem2
{

    public MenuItem2()
    {
        accountId = 0;
        accountName = null;
        selected = false;
    }

    public int accountId;
    public String accountName;
    public boolean selected;
	
}
