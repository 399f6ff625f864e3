/*
 * Reads a stream of newline-separated JSON messages and posts each one to a Handler as a
 * notification, with InputStream serving only as the shape of a pull loop. Each read call consumes
 * one line and unwraps an optional code/message/data envelope. It then parses the data with Gson
 * into NotificationsResponseData and sends it with what set to NotificationService.RECEIVED. read
 * returns 0 for each line consumed and -1 once the stream is exhausted.
 */
package com.telvovex.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.telvovex.data.BaseData;
import com.telvovex.data.response.NotificationsResponseData;
import com.telvovex.vask.activity.service.NotificationService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 从输入流中接受分chunked的数据
 */
public class ChunkedStreamReader extends java.io.InputStream
{

	private final Gson mGson=new Gson();
	private Handler chunkedHandler;
	private InputStream in;/* 底层字节输入流 */
	private boolean eof = false;
	private boolean closed = false;

	public ChunkedStreamReader(InputStream in,Handler handler) throws IOException
	{
		if (in == null || handler == null)
		{
			throw new IllegalArgumentException("参数不能为空");
		}
		this.chunkedHandler = handler;
		this.in = in;
	}

	@Override
	public int read() throws IOException
	{
		Log.d("NotificationService", "reading");
		if (closed)
		{
			throw new IOException("stream已经关闭");
		}
		// 0 is returned for every line, parsed or not, so the value is never a byte of data.
		int result = 0;
		if (eof)
		{
			return -1;
		}
		String dataString = readLine(in, "UTF8");
		if (dataString == null)
		{
			// end of the underlying stream
			eof = true;
			return -1;
		}
		BaseData bd=readJsonToBaseData(dataString);
		// A line that isn't valid JSON yields null here and is skipped without sending a message.
		if (bd == null)
		{
			return result;
		}
		String json=bd.data;
		NotificationsResponseData notificationsResponseData=mGson.fromJson(json,NotificationsResponseData.class);
		Message msg=new Message();
		msg.obj=notificationsResponseData;
		msg.what=NotificationService.RECEIVED;
		chunkedHandler.sendMessage(msg);
		return result;
	}

	private BaseData readJsonToBaseData(String json)
	{
		Log.d("ChunkedStreamReader",json);
		BaseData baseData=null;
		JSONObject jo=null;

			try
			{
				jo = (JSONObject) new JSONTokener(json).nextValue();
				if (jo.has("code"))
				{
					// Both message and data are optional in the envelope; a missing data field
					// leaves it null.
					baseData=new BaseData(jo.getInt("code"), jo.has("message")?jo.getString("message"):null, "", jo.has("data")?jo.getString("data"):null);
				}
				else
				{
					// no envelope: the whole line is the payload
					baseData=new BaseData(0, "", "", json);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		return baseData;
	}

	public static byte[] readRawLine(InputStream inputStream) throws IOException
	{
		int ch;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		do
		{
			ch = inputStream.read();
			if (ch < 0)
			{
				break;
			}
			buf.write(ch);
		}
		while (ch != '\n');
		Log.d("ChunkedStreamReader","bufsize:" + buf.size());
		// An empty result means the stream ended with nothing read; a final line without a newline
		// is still returned.
		return buf.size() == 0 ? null : buf.toByteArray();
	}

	public static String readLine(InputStream inputStream, String charset) throws IOException
	{
		byte[] rawdata = readRawLine(inputStream);
		if (rawdata == null)
		{
			return null;
		}
		// strip CR and LF from end
		int len = rawdata.length;
		int offset = 0;

		if (len > 0)
		{
			// Example: bytes a, b, \r, \n give len 4 and offset 2, so "ab" is decoded; a \r
			// without a following \n is kept.
			if (rawdata[len - 1] == '\n')
			{
				offset++;
				if (len > 1)
				{
					if (rawdata[len - 2] == '\r')
					{
						offset++;
					}
				}
			}
		}
		return EncodingUtils.getString(rawdata, 0, len - offset, charset);
	}

	public static String readLine(InputStream inputStream) throws IOException
	{
		return readLine(inputStream, "UTF8");
	}


	public void closeReader() throws IOException
	{
		if(!closed)
		{
			// Consumes and dispatches one more line before marking the reader closed; after that,
			// read throws.
			read();
			closed=true;
		}
	}

}
