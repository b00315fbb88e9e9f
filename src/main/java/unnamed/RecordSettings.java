package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import app.info.AppConfig;
import app.info.MIDletKeepc;

public final class RecordSettings
{
	private static String uniqueId = "";
	private static boolean cmwap = true;
	private static boolean autoConnect = false;
	public static boolean getCmwap()
	{
		return cmwap;
	}
	
	public static void setCmwap(boolean usecmwap)
	{
		RecordSettings.cmwap = usecmwap;
		RecordSettings.saveSettings();
	}
	
	public static String getUniqueId()
	{
		return uniqueId;
	}
	
	public static Vector callLog = new Vector();

	public static void loadCallLog()
	{
		if (ApiClient.isLoggedOut())
		{
			return;
		}
		
		RecordStore rs = null;
		
		callLog.removeAllElements();
		
		try
		{
			rs = RecordStore.openRecordStore(
					"RMS_SKY_RS_CALL_LOG" + ApiClient.kcid, true);
					
			int recordCount =  rs.getNumRecords();
			
			int itemCount = 0;
			if (recordCount == 0)
			{
				return;
			}
	
			byte[] data = rs.getRecord(1);
			
			if (data == null)
			{
				return;
			}
			
			ByteArrayInputStream backStream = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(backStream);	
			
			itemCount = dis.readInt();
			
			for (int i = 0; i < itemCount ; i++)
			{
				HistoryItem entry = new HistoryItem();					
				entry.setName(dis.readUTF());					
				entry.time = dis.readLong();
				entry.duration = dis.readInt();					
				callLog.addElement(entry);
			}				
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception ex2)
				{						
				}
			}
		}	
	}
	
	public static void saveCallLog()
	{
		if (ApiClient.isLoggedOut())
		{
			return;
		}
		
		RecordStore rs = null;
		int itemCount = 0;
		
		try	
		{
			rs = RecordStore.openRecordStore(
					"RMS_SKY_RS_CALL_LOG" + ApiClient.kcid, true);	
			
			itemCount = rs.getNumRecords();
			
			ByteArrayOutputStream backStream = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(backStream);				
			dos.writeInt(callLog.size());
			
			for (int i = 0; i < callLog.size(); ++i)
			{
				HistoryItem entry = (HistoryItem) callLog.elementAt(i);
				
				dos.writeUTF(entry.getName());
				dos.writeLong(entry.time);
				dos.writeInt(entry.duration);
			}	
			
			byte[] record = backStream.toByteArray();
			
			if (itemCount == 0)
			{
                rs.addRecord(record, 0, record.length);
			}
			else
			{
				rs.setRecord ( 1 , record , 0 , record.length ) ;
			}
			
			dos.close();			
			backStream.close();	
		}
		catch (Exception exception)
		{
			exception.printStackTrace();			
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}

				catch (Exception ex3)
				{
					ex3.printStackTrace();
				}
			}
		}
	}
	
	public static void loadSettings()
	{		
		boolean settingsNeedSave = false;
		
		RecordStore recordStore = null;
		
		try
		{
			recordStore = RecordStore.openRecordStore("RMS_SKY_SETTING", true);		
		}
		catch(Exception ex)
		{
			return;			
		}
		
		try	
		{
			if (recordStore.getNumRecords() > 0)
			{
				byte[] data = recordStore.getRecord(1);
				
				if (data == null)
				{					
					autoConnect = false;
					cmwap = true;
				}
				else
				{
					ByteArrayInputStream backStream = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(backStream);	
					
					autoConnect = dis.readByte() == 1;
					cmwap = dis.readByte() == 1;
					//History list
					int count = dis.readUnsignedByte();

					if (count > 0)
					{
						AppConfig.historyItems.removeAllElements();

						for (int i = 0; i < count; ++i)
						{
							ParamPair pair = new ParamPair();
							pair.name = dis.readUTF();
							pair.value = dis.readUTF();

							AppConfig.historyItems.addElement(pair);
						}
					}

					//Fee list				
					count = dis.readUnsignedByte();
					
					if (count > 0)
					{
						AppConfig.feeItems.removeAllElements();

						for (int i = 0; i < count; ++i)
						{
							ParamPair pair = new ParamPair();
							pair.name = dis.readUTF();
							pair.value = dis.readUTF();

							AppConfig.feeItems.addElement(pair);
						}
					}

					count = dis.readInt();
					
					if (count > 0)
					{
						AppConfig.pendingOrders.removeAllElements();

						for (int i = 0; i < count; ++i)
						{
							OrderRecord order = new OrderRecord();
							order.orderId = dis.readUTF();
							order.cardNo = dis.readUTF();
							order.pwd = dis.readUTF();

							AppConfig.pendingOrders.addElement(order);
						}
					}			
								
					AppConfig.callTime = dis.readInt();				
					uniqueId = dis.readUTF();				
					
					dis.close();
					backStream.close();
				}
			}
			else
			{				
				autoConnect = false;
			    cmwap = true;
			}
		}
		catch (Exception ex3)
		{			
			autoConnect = false;
			cmwap = true;
		}
		finally		
		{
			try
			{
				if (recordStore != null)
				recordStore.closeRecordStore();
			}
			catch (Exception ex)
			{
			}

			if (uniqueId == null || uniqueId.length() == 0)
			{
				uniqueId = "g" + System.currentTimeMillis()
						+ Md5.randomDigits();
				settingsNeedSave = true;
			}
			
			if (settingsNeedSave)
			{
				saveSettings();
			}
		}

		String p = DeviceId.getPlatform();
		if ("SunMicrosystems*wtk".equals(p))
		{
			DeviceId.platform = "NokiaN73-2";
			DeviceId.isEmulator = true;
		}
		System.out.println("loadSettings, iscmwap = " + cmwap);
	}
	
	private static void writeString(DataOutputStream dos, String s)
			throws IOException
	{
		if (s == null)
		{
			s = "";
		}

		dos.writeUTF(s);
	}
	
	public static void loadInstallRecord()
	{
		RecordStore recordStoreSettings = null;
		try
		{
			recordStoreSettings = RecordStore.openRecordStore(
					"RECORD_INSTALL", true);

		
		}
		catch (Exception ex)
		{
			return;
		}

		try
		{		
			if (recordStoreSettings.getNumRecords() > 0)
			{
				byte[] buff = recordStoreSettings.getRecord(1);				
				if (buff == null)
				{
					return;
				}
				ByteArrayInputStream bais = new ByteArrayInputStream(buff);			
				DataInputStream dis = new DataInputStream(bais);
				try
				{
					MIDletKeepc.installRecorded = dis.readUTF();
				}
				catch (Exception ex3)
				{			
					ex3.printStackTrace();			
				}			
				dis.close();					
				bais.close();
				
			}

		}
		catch (Exception ex2)
		{			
		}
		finally
		{
			try
			{
				if (recordStoreSettings != null)
				{
					recordStoreSettings.closeRecordStore();
				}
			}
			catch (Exception ex3)
			{			
			}
		}
	}
	
	public static void saveInstallRecord()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("RECORD_INSTALL", true);
			ByteArrayOutputStream bas = new ByteArrayOutputStream(1024);
			DataOutputStream dos = new DataOutputStream(bas);
			writeString(dos, MIDletKeepc.installRecorded);
			byte[] record = bas.toByteArray();

			if (rs.getNumRecords() > 0)
			{
				// Only save the first one in the Record Store
				rs.setRecord(1, record, 0, record.length);
			}
			else
			{
				rs.addRecord(record, 0, record.length);
			}

			dos.close();
			bas.close();
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.closeRecordStore();
				}
			}
			catch (Exception ex2)
			{
			}
		}	
	}
	
	public static void saveSettings()
	{
		RecordStore rs = null;

		try
		{
			rs = RecordStore.openRecordStore("RMS_SKY_SETTING", true);
		}
		catch (Exception ex)
		{
			return;
		}

		try
		{
			ByteArrayOutputStream bas = new ByteArrayOutputStream(1024);
			DataOutputStream dos = new DataOutputStream(bas);
			
			dos.writeByte(autoConnect ? 1 : 0);
			dos.writeByte(cmwap ? 1 : 0);		
			
			//History list
			int count = AppConfig.historyItems.size();
			dos.writeByte(count);

			int i = 0;
			for (i = 0; i < count; ++i)
			{
				ParamPair pair = (ParamPair) AppConfig.historyItems
						.elementAt(i);
				writeString(dos, pair.name);
				writeString(dos, pair.value);
			}

			//Fee list
			count = AppConfig.feeItems.size();
			dos.writeByte(count);

			for (i = 0; i < count; ++i)
			{
				ParamPair pair = (ParamPair) AppConfig.feeItems.elementAt(i);
				writeString(dos, pair.name);
				writeString(dos, pair.value);
			}
		
			count = AppConfig.pendingOrders.size();			
			dos.writeInt(count);

			for (i = 0; i < count; ++i)
			{
				OrderRecord order = (OrderRecord) AppConfig.pendingOrders
						.elementAt(i);
				writeString(dos, order.orderId);
				writeString(dos, order.cardNo);
				writeString(dos, order.pwd);
			}
			
			dos.writeInt(AppConfig.callTime);			
			dos.writeUTF(uniqueId);	

			byte[] record = bas.toByteArray();

			if (rs.getNumRecords() > 0)
			{
				// Only save the first one in the Record Store
				rs.setRecord(1, record, 0, record.length);
			}
			else
			{
				rs.addRecord(record, 0, record.length);
			}

			dos.close();
			bas.close();

		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.closeRecordStore();
				}
			}
			catch (Exception ex)
			{
			}
		}	
	}
	
	private static String cachedText;
	
	public static final void log(Object obj, String data)
	{
		cachedText = "" + obj;
		if (obj instanceof Throwable)
		{
			((Throwable) obj).printStackTrace();
		}
		else
		{		 
			System.err.println(cachedText);
		}		
	}
}
