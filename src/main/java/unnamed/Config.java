/*
 * Runs one ad request on a background thread. The query is built from the ad type, screen size, a
 * settings entry and the brand name, then sent as an HTTP GET to the ad-request URL. The binary
 * reply is read into SaveRecord objects, and the result is reported to the AdManager callback. A
 * static running flag lets only one request run at a time across all instances, and each
 * constructor overwrites the static type field. onDownloadResult reads the ads array that parseAds
 * fills, so the callback comes only after parsing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;

public final class Config implements Runnable
{
	
	public static String adRequestUrl = Scheduler.baseUrl + "/adds/ad-request.action";
    public int adType;
    /**
     * Shared by all instances; while it is true, run returns without calling back.
     */
    private static boolean running = false;
    public static String adId = "-1";
    public static String type;
    public AdManager callback;
    public HttpConnection connection;
    public SaveRecord ads[];
	
    public Config(String type, int adTypeId, AdManager callback, Displayable displayable)
    {
        super();
        adType = 33;
        connection = null;
        ads = null;
        adType = adTypeId;
        Config.type = type;
        this.callback = callback;
    }

    /**
     * The reply is an int status; when it is 1, an int count follows and then that many
     * SaveRecords, each read by SaveRecord.read. With status 1 and count 2, ads becomes a
     * two-element array in reply order. Any other status leaves ads as it was, which is null for a
     * new Config.
     */
    private SaveRecord[] parseAds(InputStream in) throws Exception
    {
        DataInputStream dis = new DataInputStream(in);
        int status;
        status = dis.readInt();
        if(status == 1)
        {
            int adCount = dis.readInt();
            // A negative count becomes an IOException, which run reports as a failed download.
            if(adCount < 0)
            {
                throw new IOException("Invalid ad count: " + adCount);
            }
            Vector received = new Vector();
            for(int i = 0; i < adCount; i++)
            {
                SaveRecord ad = new SaveRecord();
                ad.read(dis);
				received.addElement(ad);
            }
            ads = new SaveRecord[received.size()];
            received.copyInto(ads);
        }
        return ads;
    }

    public final void run()
    {
        // A second run while another is in flight returns at once and never calls the callback.
        if(running)
            return;
        running = true;
        InputStream in = null;
        StringBuffer sb = new StringBuffer();
        // For a 240 by 320 canvas the res parameter is 240_320. sp_id carries the numeric ad type,
        // and type carries the string given to the constructor.
        sb.append("jc=45&sp_id=").append(adType).append("&res=").append(AppContext.getInstance().canvas.getWidth()).append("_").append(AppContext.getInstance().canvas.getHeight()).append("&type=").append(type).append("&uc=").append(AppContext.getInstance().settings.getEntry(0)).append("&telco=");

        String query = sb.append(AppContext.getInstance().getBrandName()).append("&adid=").append(adId).append("&ivu=y").toString();
        try
        {
            in = openConnection(query);
            if(in == null)
			{
				throw new IOException("InputStream is NULL");
			}
            ads = parseAds(in);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // running is cleared before the callback so the callback can start another download.
            // On this path the callback runs before the finally block closes the stream and
            // connection.
            running = false;
            callback.onDownloadResult(this, (new StringBuffer()).append("Download failed Exception:").append(e.getMessage()).toString());
            return;
        }
        finally
        {
            try
            {
                if(in != null)
                    in.close();
                if(connection != null)
                    connection.close();
            }
            catch(Exception e) { }
        }
        // On success the stream and connection are already closed by the time the callback reads
        // ads.
        running = false;
        callback.onDownloadResult(this, "Download successfully");
    }

    private InputStream openConnection(String query) throws Exception
    {
        InputStream in = null;
        try
        {
            // true asks for timeout exceptions. The connection is kept in a field so that run's
            // finally block can close it.
            connection = (HttpConnection)Connector.open(adRequestUrl + "?" + query, Connector.READ_WRITE, true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            connection.openOutputStream();
            // Any status other than 200 becomes an IOException that carries the server's response
            // message.
            if(connection.getResponseCode() != HttpConnection.HTTP_OK)
            {
                String message = new String(connection.getResponseMessage());
                throw new IOException(message);
            }
            in = connection.openInputStream();
        }
        catch(IOException ioexception)
        {
            // Exceptions are rethrown as a new IOException or Exception that keeps only the
            // message, and run's failure report shows that message.
            throw new IOException(ioexception.getMessage());
        }
        catch(Exception ex)
        {
            throw new Exception(ex.getMessage());
        }
        return in;
    }
}
