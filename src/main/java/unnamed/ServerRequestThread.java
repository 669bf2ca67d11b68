/*
 * Each pass POSTs a form body built from requestParams plus user, device and match fields. It then
 * copies chosen response headers into AppContext and its settings, and passes the body, inflated
 * unless "issimpledata" says otherwise, to responseHandler or the message box. Types 1, 10 and 46
 * repeat with a 25 s pause after each pass, while other types stop after one. The loop ends once
 * running is false or AppContext.lastUpdateTime differs from requestTime, so the creator must set
 * running, which starts false, and a newer request retires this thread by changing lastUpdateTime.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerRequestThread extends Thread {
    /**
     * Starts at -1, which is sent as alc until a parsed alert count replaces it.
     */
    private int alertValue = -1;
    /**
     * Milliseconds to wait once before the first pass.
     */
    public long startDelay = 0;
    /**
     * Selects the extra body fields, where the response goes and whether the thread repeats.
     */
    private int requestType = -1;
    /**
     * Static and shared by all instances: decremented before each type 1 or 46 request and sent as
     * upc, then replaced by the server's "upc" header. For example, 3 is sent as 2, and a reply of
     * 5 makes the next send 4.
     */
    public static int pendingUpdateCount = 0;
    /**
     * Compared with AppContext.lastUpdateTime; this thread keeps working only while the two match.
     */
    private long requestTime = -1;
    private RecordItem alertEntry = null;

    public boolean running = false;
    /**
     * Passed to the network enter call, and given the response body for types not routed to the
     * message box.
     */
    public StreamLoader responseHandler = null;
    private HttpConnection connection = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    private String requestParams = null;
    /**
     * Header values from the latest type 1 or 46 response, handed to Scheduler.dispatchKeyAction
     * in the finally block.
     */
    private String newUserMessage = null;
    private String newRequest = null;
    private String newGroupAlert = null;
    public boolean useBetaServer = false;
    public String serverUrl = null;
    /**
     * Static, and overwritten on every pass with the URL about to be opened, so the latest pass of
     * any thread sets it.
     */
    public static String defaultServerUrl ="http://192.168.2.23:8082/autumn/action";


    public ServerRequestThread(int requestType, String params, String url, long requestTime) {
        this.requestTime = requestTime;
        this.requestParams = params;
        this.requestType = requestType;
        this.serverUrl = url;
    }

	/**
	 * Any exception, an interrupt included, is swallowed, so an interrupted sleep just ends early.
	 */
	private static void sleepQuietly(long ms) {
    	try {
    		Thread.sleep(ms);
    	} catch (Exception e) {}
    }
	
    public void run() {
    	if(startDelay != 0) {
    		sleepQuietly(startDelay);
    		// Cleared so the delay applies to this start only.
    		startDelay = 0;
    	}
        processRequests();
    }

    private void processRequests() {
        while(true) {
            // A type 1 poll waits in 30 s steps until PageState.pollingEnabled is set.
            if (requestType == 1 && !AppContext.getInstance().getPageState().pollingEnabled) {
                // poll again in 30 seconds
            	sleepQuietly(30000);
            } else {
                // This thread quits once a newer refresh has replaced lastUpdateTime or running
                // was cleared; this is how older poll threads end.
                if (AppContext.getInstance().lastUpdateTime != requestTime || !running) {
                    return;
                }
                try {
                    // The network enter call is skipped while the app is paused, loading, showing
                    // the key wizard or in the background. A pause is cleared here, so it skips
                    // only one pass.
                    if(!(AppContext.getInstance().isPaused || AppContext.getInstance().isLoading || AppContext.getInstance().keyWizardCanvas != null && AppContext.getInstance().keyWizardCanvas.wizardMode || AppContext.getInstance().isInBackground)) {
                        AppContext.getInstance().getNetwork().enter(responseHandler);
                    } else {
                        AppContext.getInstance().isPaused = false;
                    }

                    // URL order is the beta address, else serverUrl, else the "url" application
                    // property; one brand name then overrides all of these.
                    if(useBetaServer) {
                        defaultServerUrl = "http://beta.scoreapp.example/community/protocols/protocols.php";
                    } else {
                        defaultServerUrl = serverUrl;
                    }
                    
                    if(defaultServerUrl == null) defaultServerUrl = AppContext.getInstance().midlet.getAppProperty("url");
                    if(AppContext.getInstance().getBrandName().equals("Coke")) {
                        defaultServerUrl = "http://brand.example/autumn/action";
                    }
                    // The third argument asks Connector for timeout exceptions.
                    connection = (HttpConnection)Connector.open(defaultServerUrl, Connector.READ_WRITE, true);
                    connection.setRequestMethod(HttpConnection.POST);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Accept", "application/octet-stream");
                    connection.setRequestProperty("Content-Length", "xyz");
                    connection.setRequestProperty("Connection", "close");
                    connection.setRequestProperty("brand", "ipl");

                    // get output stream and post data
                    outputStream = connection.openOutputStream();
                    byte[] requestBody = null;
                    // With params "a=1", user code "42" and statusMessage set, the body begins
                    // "a=1&uc=42&ivu=Y". On the beta server, ivu and the device fields are left
                    // out.
                    StringBuffer strBuff = new StringBuffer();
                    if(requestParams != null) strBuff.append(requestParams);
                    strBuff.append("&uc=").append(AppContext.getInstance().settings.getEntry(0));
                    if(!useBetaServer) {
                        strBuff.append("&ivu=");
                        // Device and brand details are only sent until the server has answered
                        // "ivu: Y", which sets statusMessage.
                        if(AppContext.getInstance().statusMessage != null) {
                            strBuff.append("Y");
                        } else {
                            strBuff.append("N").append("&brandId=").append(AppContext.getInstance().languageCode).append("&telco=").append(AppContext.getInstance().getBrandName()).append("&ver=").append(AppContext.getInstance().getVersion()).append("&brand=").append(AppContext.getInstance().getDeviceClass());
                            if(AppContext.getInstance().getPhoneProperty() != null && !AppContext.getInstance().getPhoneProperty().equals(""))
                                strBuff.append("&phone=").append(AppContext.getInstance().getPhoneProperty());
                            if(AppContext.getInstance().getAppName() != null && !AppContext.getInstance().getAppName().equals(""))
                                strBuff.append("&dist=").append(AppContext.getInstance().getAppName());
                            strBuff.append("&model=").append(AppContext.getInstance().getDeviceModel());
                        }
                    }
                    if (requestType == 1 || requestType == 46) {
                        // upc uses the count after its decrement and rqc the retry count before
                        // its increment. Counts of 3 and 0 send upc=2 and rqc=0 and leave the
                        // retry count at 1.
                        strBuff.append("&upc=").append(--pendingUpdateCount).append("&rqc=").append(AppContext.getInstance().networkRetryCount++).append("&alc=");
                        // Looks up the entry for the current match by its id as a string.
                        alertEntry = (RecordItem)AppContext.getInstance().getLiveMatchesScreen().itemsById.get(Integer.toString(LiveMatchesScreen.matchId));
                        if(alertEntry != null) {
                            try {
                                // alertValue keeps the value from the last request when no entry
                                // exists for the current match id, and falls back to -1 when
                                // alertCount does not parse as a number.
                                alertValue = Integer.parseInt(alertEntry.alertCount);
                            } catch (Exception e) {
                                alertValue = -1;
                            }
                        }
                        // pid, qid and mid come from loadAd with 1, 2 and 3 for the current match.
                        strBuff.append(alertValue).append("&pid=").append(AppContext.getInstance().getAdStorage().loadAd(1, LiveMatchesScreen.matchId)).append("&qid=").append(AppContext.getInstance().getAdStorage().loadAd(2, LiveMatchesScreen.matchId)).append("&mid=").append(AppContext.getInstance().getAdStorage().loadAd(3, LiveMatchesScreen.matchId));
                    }
                    requestBody = strBuff.toString().getBytes();
                    // send post request
                    if(running) outputStream.write(requestBody);
                    // Waits for the status line; anything but 200 becomes an IOException, so it
                    // gets the connectivity message in the IOException handler below.
                    int resCode = connection.getResponseCode();
                    connection.getLength();
                    if (resCode != HttpConnection.HTTP_OK) {
                        AppContext.getInstance().getNetwork().stopTimer();
                        throw new IOException("Connection not found. Reason : "+ connection.getResponseMessage());
                    } else {

                        // isError is read here, but its message is shown only after the body
                        // stream is open, and the body is still processed.
                        String isError = connection.getHeaderField("isError");
                        // ivu and inida are checked only until statusMessage is set, the same flag
                        // that drops device details from later bodies.
                        if(AppContext.getInstance().statusMessage == null) {
                            String header = connection.getHeaderField("ivu");
                            if(header != null && header.equals("Y")) {
                                AppContext.getInstance().statusMessage = header;
                            }

                            header = connection.getHeaderField("inida");
                            if(header != null && header.equals("y")) {
                                AppContext.getInstance().settings.setEntry("India", 11);
                            }
                        }

                        String header = connection.getHeaderField("uc");
                        // A non-empty uc header replaces the user code sent as uc on the next
                        // pass.
                        if(header != null && !header.equals("") ) AppContext.getInstance().settings.setEntry(header, 0);

                        header = connection.getHeaderField("ivb");
                        // "N" sets hintShown, any other value clears it, and a missing header
                        // leaves it unchanged.
                        if(header != null) {
                            if(header.equals("N"))
                                AppContext.getInstance().hintShown = true;
                            else
                                AppContext.getInstance().hintShown = false;
                        }


                        // get input stream and read data
                        inputStream = connection.openInputStream();
                       
                        // The body is read through an inflater when the "issimpledata" header is
                        // missing or equal to "N"; any other value means plain data.
                        if(connection.getHeaderField("issimpledata") == null || connection.getHeaderField("issimpledata").equals("N")) {
                            inputStream = new InflaterInputStream(inputStream);
                        }
                        
                        // The body size is added only after a 200 response.
                        AppContext.getInstance().uploadedBytes += requestBody.length;

                        if(isError != null && isError.equals("Y")) {
                            AppContext.getInstance().getNetwork().stopTimer();
                            AppContext.getInstance().getMessageBox().show(5, "Info", "Error Message" ,true);
                        }

                        if (requestType == 1 || requestType == 46) {
                            String value = connection.getHeaderField("upc");
                            if(value != null && !value.equals(""))
                                pendingUpdateCount = Integer.parseInt(value);
                            alertEntry = (RecordItem)AppContext.getInstance().getLiveMatchesScreen().itemsById.get(Integer.toString(LiveMatchesScreen.matchId));
                            if(alertEntry != null) {
                                // Stores null when the header is missing; the next pass then fails
                                // to parse it and sends alc=-1.
                                alertEntry.alertCount = connection.getHeaderField("alertCount");
                            }
                            newUserMessage = connection.getHeaderField("newUMessage");
                            newRequest = connection.getHeaderField("newReq");
                            newGroupAlert = connection.getHeaderField("newGAlert");
                            value = connection.getHeaderField("tckr");
                            if(value != null) {
                                // A "tckr" header becomes the page title through
                                // PageState.setTitle.
                                PageState.setTitle(value);
                            }
                        }

                        // These request types are answered into the message box rather than the
                        // thread's own handler, and they also clear PageState.pollingEnabled,
                        // pausing the live poll.
                        if (requestType == 18 || requestType == 17 ||
                                requestType == 19 || requestType == 22 ||
                                requestType == 24 ||
                                requestType == 29 || requestType == 30 ||
                                requestType == 31 || requestType == 33 ||
                                requestType == 32 || requestType == 34 ||
                                requestType == 64) {
                            AppContext.getInstance().getPageState().pollingEnabled = false;
                            AppContext.getInstance().getMessageBox().load(inputStream);
                        } else {
                            // hand the input stream to the response handler
                        	if(running && AppContext.getInstance().lastUpdateTime == requestTime)
                                responseHandler.load(inputStream);
                        }
                    }
                } catch (SecurityException e) {
                    // Repeating types wait 30 s here and another 25 s in the finally block, about
                    // 55 s before the next pass. Other types clear running and leave, after the
                    // finally block runs.
                    AppContext.getInstance().getNetwork().stopTimer();
                    e.printStackTrace();
                    AppContext.getInstance().getMessageBox().show(5, "Error", "Application not authorized to access internet" ,true);
                    if(requestType == 1 || requestType == 10 || requestType == 46) {
                    	sleepQuietly(30000);
                    } else {
                        running = false;
                        break;
                    }
                } catch (IOException e) {
                    AppContext.getInstance().getNetwork().stopTimer();
                    e.printStackTrace();
                    AppContext.getInstance().isLoggedIn = true;
                    AppContext.getInstance().getMessageBox().show(5, "Error","Internet connection is not available. Your internet settings for Java applications must be activated. If problem presists then please check your GPRS/Internet connectivity." ,true);
                    if(requestType == 1 || requestType == 10 || requestType == 46) {
                    	sleepQuietly(30000);
                    } else {
                        running = false;
                        break;
                    }
                } catch (Exception e) {
                    // Other failures show no message; the finally block still closes the streams
                    // and decides whether to repeat.
                    AppContext.getInstance().getNetwork().stopTimer();
                    e.printStackTrace();
                } finally {
                    // Garbage collection is requested after every pass, whether it succeeded or
                    // not.
                    Runtime.getRuntime().gc();
                    System.gc();
                    AppContext.getInstance().getNetwork().stopTimer();

                    try {
                        // Streams and connection are closed in the order output, input,
                        // connection.
                        if(outputStream != null) outputStream.close();
                        if(inputStream != null) inputStream.close();
                        if(connection != null) connection.close();
                        
                        if(requestType == 1 || requestType == 10 || requestType == 46) {
                            // take requested action
                            if(requestType == 1 || requestType == 46) {
                            	// Dispatch happens only when at least one of the three header
                            	// values is non-null.
                            	if(this.newRequest != null || this.newGroupAlert != null || this.newUserMessage != null)
                            		Scheduler.dispatchKeyAction(this.newRequest, this.newGroupAlert, this.newUserMessage);
                            }
                        	// 25 s between repeating passes; the loop top then checks
                        	// lastUpdateTime and running again.
                        	sleepQuietly(25000);
                        } else {
                            // Non-repeating types end the thread here.
                            return;
                        }
                    } catch (Exception e) {
                        AppContext.getInstance().getNetwork().stopTimer();
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
