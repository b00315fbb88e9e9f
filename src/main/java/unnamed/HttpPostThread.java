package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.info.AppUtil;
import app.info.MIDletKeepc;

public final class HttpPostThread implements Runnable
{
	private boolean useCmwap = true;
	// Once a connection has succeeded, the stored setting decides the mode
	private static boolean connectedViaCmwap;
	private String url;
	private StatListener listener;
	private int retryCount = 0;
	private String postData;
	private Thread thread;
	private HttpConnection connection = null;
	private InputStream input = null;
	
	private String responseData = null;

	public HttpPostThread(String url, String tag, StatListener listener, String postData)
	{
		this.url = url;
		this.listener = listener;
		this.postData = postData;
		
		System.out.println("HttpThread,url=" + url);
	}

	public final void start()
	{ 
		System.out.println("============startConnect=============");
		
		retryCount = 0;
		
		thread = new Thread(this);
		
		thread.start();
	}
	
	public final void run()
	{
		try
		{			
			postRequest();			
		}
		catch (Exception exception)
		{			
			exception.printStackTrace();
			
			MIDletKeepc.logMessage(exception.toString());
			
			try
			{
				if (retryCount <= 0)
				{
					retryCount = 1;

					if (!connectedViaCmwap)
					{
						useCmwap = !useCmwap;
					}
					
					MIDletKeepc.logMessage("Exception,will retry");
				
					postRequest();
				}				
			}
			catch(Exception e)
			{				
				e.printStackTrace();		
			}
		}
		finally
		{
			closeConnections();
			
			MIDletKeepc.logMessage("http finally, respData = ");
			MIDletKeepc.logMessage(responseData);			
			listener.onFinish();			
		}
	}
	
	private void postRequest() throws IOException
	{
		while (true)
		{
			responseData = null;
			closeConnections();
			
			byte[] data = postData.getBytes();
			
			boolean usecmwap = useCmwap;
			
			if (connectedViaCmwap)
			{
				usecmwap = RecordSettings.getCmwap();				
			}
			
			MIDletKeepc.logMessage("connect cmwap = " + usecmwap);
			
			if (usecmwap)
			{
				String[] urlParts = AppUtil.parseUrl(url);
				
				for (int i = 0; i < urlParts.length; i++)
				{
					System.out.println(urlParts[i] );
			
				}
				
				// Go through the CMWAP gateway and pass the real host in X-Online-Host
				connection = (HttpConnection) Connector.open("http://10.0.0.172:80" + urlParts[3],
						      Connector.READ_WRITE, true);                
				
				String host = urlParts[1];
				
				if (!"0".equals(urlParts[2]))
				{
					host += (":" + urlParts[2]);
				}
				
				System.out.println("use cmwap: host =" + host);
				
				connection.setRequestProperty("X-Online-Host", host);
			}
			else	
			{			
				connection = (HttpConnection) Connector.open(url,Connector.READ_WRITE, true);				
			}
			
			connection.setRequestMethod("POST");
	
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length",
					Integer.toString(data != null ? data.length : 0));
			connection.setRequestProperty("User-Agent",
					"Profile/MIDP-1.0 Configuration/CLDC-1.0");
			connection.setRequestProperty("Content-Language", "en-US");
						
			OutputStream out = connection.openOutputStream();			
			out.write(data);
			out.close();
			
			long now = System.currentTimeMillis();			
			int code = connection.getResponseCode();
			
			MIDletKeepc.logMessage("程序返回的recode结果： " + code);			
			long elapsed = System.currentTimeMillis() - now;
			
			MIDletKeepc.logMessage("程序运行时间： "+ elapsed +"ms");
						
			if (!connectedViaCmwap)
			{
				MIDletKeepc.logMessage("connected using cmwap = " + usecmwap);
				
				connectedViaCmwap = true;
				
				RecordSettings.setCmwap(this.useCmwap);
				RecordSettings.saveSettings();
			}
			
			switch (code)
			{
				case HttpConnection.HTTP_MOVED_PERM: //301
				case HttpConnection.HTTP_MOVED_TEMP: //302
				case HttpConnection.HTTP_SEE_OTHER: //303
				case HttpConnection.HTTP_TEMP_REDIRECT: //307
				{
					url = connection.getHeaderField("Location");					
					MIDletKeepc.logMessage("Location = " + url);				
					System.out.println("redirectURL = " + url);				
					break;
				}
				
				default:
				{
					readResponse();
					return;
				}
			}
		}			
	}
	

	private void readResponse() throws IOException
	{		
		MIDletKeepc.logMessage("start recv()");
		
		ByteArrayOutputStream recvBuffer = new ByteArrayOutputStream(2048);				
		input = connection.openInputStream();
		
		byte[] rawData = new byte[2048];     
		int bytesRead = 0;
				
		while ((bytesRead = input.read(rawData)) != -1)
		{
			recvBuffer.write(rawData, 0, bytesRead);
		}
		byte[] respData = recvBuffer.toByteArray();
		
		responseData = new String(respData, "UTF-8");
		
		if (responseData.indexOf("<go href") != -1)
		{
			postRequest();
		}
	
		recvBuffer.close();
	}
	
	private void closeConnections()
	{	
		try
		{
			if (connection != null)
			{
				connection.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if (input != null)
			{
				input.close();
			}				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		input = null;
		connection = null;
	}
}
