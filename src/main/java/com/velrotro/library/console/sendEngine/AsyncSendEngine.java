/*
 * Sends and receives on two background threads over the streams given to startEngine. The send
 * thread drains the inherited messageQueue one message at a time: it converts, writes and reports
 * status before and after each write, and waits on its own monitor when the queue is empty. The
 * receive thread blocks on reads, splits each read into frames with the protocol adapter, converts
 * them and hands them to the listener. An I/O failure reports a connection error and ends only
 * that thread. stopEngine stops both threads and drops them and the streams.
 */
package com.velrotro.library.console.sendEngine;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.util.CLog;
import com.velrotro.library.console.util.ProtocolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 后台数据发送和接收
 * 
 * 
 */
public class AsyncSendEngine extends SendEngine {

	private static final String ASYNC_SEND = "ASYNC_SEND";
	private static final String ASYNC_RECEIVE = "ASYNC_RECEIVER";
	private SendThread sendThread;
	private ReceiveThread receiveThread;
	private byte[] tempData;

	public AsyncSendEngine(XProtocolConvert xProtocolConvert) {
		super(xProtocolConvert);
	}

	/**
	 * 创建线程
	 */
	private void buildThread() {
		// Runs on every startEngine, so each session gets new Thread objects; a Java thread cannot
		// be started twice.
		sendThread = new SendThread(ASYNC_SEND);
		receiveThread = new ReceiveThread(ASYNC_RECEIVE);
	}

	/**
	 * 后台发送线程
	 * 
	 * 
	 */
	private class SendThread extends Thread {
		/**
		 * 线程是否继续执行
		 */
		private volatile boolean isThreadRunning = true;
		/**
		 * 是否正在发送数据
		 */
		private volatile boolean isSendingData;
		
		/**
		 * A 10 ms pause after each write spaces out consecutive sends.
		 */
		private static final int SendingSleepTime = 10;
		/**
		 * Starts at 0, so the first logged interval is the current epoch time in milliseconds, not
		 * a real gap.
		 */
		private long lastTime;

		/**
		 * 构造函数
		 * 
		 * @param name
		 */
		public SendThread(String name) {
			super(name);
		}

		/**
		 * 存放需要发送的消息
		 * 
		 * @param sm
		 */
		public void send(XSendMessage sm) {
			// When 30 messages are already waiting, this one is not queued. Its status is set to
			// stack overflow and reported at once.
			if (messageQueue.size() < CSettingConstant.SENDENGINE_QUEUE_SIZE) {
				messageQueue.offer(sm);
				// Only an idle thread needs a notify. A busy thread sees the new message on its
				// next loop.
				if (!isSendingData) {
					synchronized (this) {
						notify();
					}
				}
			} else {
				sm.setSendStatus(XSendMessage.SEND_STATUS_STACK_OVER_FLOW);
				if (dataReceiverListener != null) {
					dataReceiverListener.dataSendReport(sm);
				}
			}
		}

		/**
		 * 停止发送数据
		 */
		public void stopSend() {
			// Clearing the flag and then notifying wakes a waiting thread so it leaves the loop. A
			// thread in the middle of a send finishes that message first.
			this.isThreadRunning = false;
			synchronized (this) {
				notify();
			}
		}

		public void run() {
			while (isThreadRunning) {
				// 发送数据
				if (messageQueue.size() > 0) {
					isSendingData = true;
					XSendMessage tempSM = messageQueue.poll();
					if (tempSM != null) {
						// The status changes twice per message, before conversion and after the
						// write, and each change is reported. What each step means is defined by
						// XSendMessage.
						tempSM.changeSendStatus();
						if (dataReceiverListener != null) {
							dataReceiverListener.dataSendReport(tempSM);
						}
						byte[] sendBytes = null;
						// If conversion fails, sendBytes stays null. OutputStream.write(null) then
						// throws NullPointerException, and the generic catch reports this message
						// as failed.
						try {
							sendBytes = xProtocolConvert
									.convertForSend(tempSM);
						} catch (ConsoleException e1) {
							e1.printStackTrace();
						}
						// 发送数据
						try {
							// With Debug_Send_Message false nothing is written, yet the message
							// still gets its second status change and report.
							if (CSettingConstant.Debug_Send_Message == true) {
								outputStream.write(sendBytes);
								if(CSettingConstant.Debug_ShowTimeRepeat){
									long current = System.currentTimeMillis();
									long interval = current - lastTime;
									lastTime = current;
									CLog.otherLog("SendTime", "Send time: "+interval);
								}
								
								try {
									Thread.sleep(SendingSleepTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
							}
							tempSM.changeSendStatus();
							if (dataReceiverListener != null) {
								dataReceiverListener.dataSendReport(tempSM);
							}
						} catch (IOException e) {
							e.printStackTrace();
							tempSM.changeSendStatusFail();
							if (dataReceiverListener != null) {
								dataReceiverListener.dataSendReport(tempSM);
							}
							if (dataReceiverListener != null) {
								dataReceiverListener
										.connectionReport(new XConnectionMessage(
												667));
							}
							isSendingData = false;
							sendConnectionClosedMessage(88);
							stopSend();
						} catch (Exception e) {
							e.printStackTrace();
							tempSM.changeSendStatusFail();
							if (dataReceiverListener != null) {
								dataReceiverListener.dataSendReport(tempSM);
							}
						}
					}
					
				} else {
					try {
						// 等待中
						isSendingData = false;
						// The idle flag is set before waiting, so send() knows a notify is needed.
						// The queue and the running flag are checked again under the lock, so a
						// message or a stop that came after the check above is not missed.
						synchronized (this) {
							if (messageQueue.isEmpty() && isThreadRunning) {
								wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 后台接收线程
	 * 
	 * 
	 */
	private class ReceiveThread extends Thread {
		/**
		 * 线程是否继续执行
		 */
		private boolean isThreadRunning = true;
		private long lastTime;

		public ReceiveThread(String name) {
			super(name);
		}

		/**
		 * 功能描述：停止接收数据
		 * 
		 */
		public void stopReceive() {
			// The flag is checked only between reads. A thread blocked in read keeps waiting until
			// data arrives or the stream fails.
			this.isThreadRunning = false;
		}

		public void run() {
			while (isThreadRunning) {
				try {
					// 接收数据
					byte[] b = new byte[4000];
					CLog.otherLog("ReceTime", "read before");
					// Blocks until at least one byte is read, the stream ends (-1), or an error
					// occurs.
					int readCount = inputStream.read(b);
					// 流已结束,按连接断开处理
					if (readCount < 0) {
						throw new IOException("stream closed");
					}
					if(CSettingConstant.Debug_ShowTimeRepeat){
						long current = System.currentTimeMillis();
						long interval = current - lastTime;
						lastTime = current;
						CLog.otherLog("ReceTime", "Rece time: "+interval);
					}
					// Trims the buffer to the bytes actually read: a read of 12 bytes gives a
					// 12-byte array.
					b = ProtocolUtils.copyBytes(b, readCount);
					// Needs a protocol adapter. Without one, the NullPointerException falls into
					// the generic catch and the loop reads again.
					ArrayList<byte[]> splitData = XDataMessage.getProtocolAdapter().doReceiveDataSplit(b);
					if (splitData!=null&&splitData.size()>0) {
						for (byte[] result : splitData) {
							XReceiveMessage dataMessage = xProtocolConvert
									.convertForReceive(result);
							// dataMessage is null when conversion found no adapter or failed, and
							// the listener still receives it.
							if (dataReceiverListener != null) {
								dataReceiverListener.dataReceive(dataMessage);
							}
						}
					}
					b = null;
				} catch (IOException e) {
					e.printStackTrace();
					if (dataReceiverListener != null) {
						dataReceiverListener
								.connectionReport(new XConnectionMessage(
										667));
					}
					// Same as the send side's handling, but the closed message here uses 89 where
					// the send side uses 88.
					sendConnectionClosedMessage(89);
					stopReceive();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void stopEngine() {
		// The streams are dropped here but not closed, so closing them is left to whoever opened
		// them.
		isEngineRunning = false;
		if (sendThread != null) {
			sendThread.stopSend();
		}
		if (receiveThread != null) {
			receiveThread.stopReceive();
		}
		sendThread = null;
		receiveThread = null;
		inputStream = null;
		outputStream = null;
	}

	@Override
	public void send(XSendMessage sm) {
		// Messages sent before startEngine or after stopEngine are dropped without any status
		// report.
		if(sendThread!=null)
		sendThread.send(sm);
	}

	@Override
	public void startEngine(InputStream inputStream, OutputStream outputStream) {
		buildThread();
		// Streams are set before either thread starts, so both threads see them from their first
		// loop.
		setStream(inputStream, outputStream);
		isEngineRunning = true;
		sendThread.start();
		receiveThread.start();
	}

}
