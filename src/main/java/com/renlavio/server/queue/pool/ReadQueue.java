/*
 * Reads messages back in order from a queue file of fixed-length records whose header holds a
 * creation date and a push count as text. How many have been read is kept apart in an XML file
 * named after the queue with "_Read.xml", so a restart resumes where reading stopped. A subclass
 * constructor sets queueInfo, initQueue then opens the file and loads both counts, and
 * popMessageFromBuffer returns one record per call while popCounter is below pushCounter.
 * Subclasses fix the record size and layout through popBuffer, initDataBuffer and
 * getBytesForExtendMessage.
 */
package com.renlavio.server.queue.pool;

import com.renlavio.server.queue.config.QueueConstants;
import com.renlavio.server.queue.config.QueueHeaderConfig;
import com.renlavio.server.queue.dto.BasicMessageDto;
import com.renlavio.server.queue.dto.QueueInfo;
import com.renlavio.server.util.FileUtil;
import com.renlavio.server.util.MessageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public abstract class ReadQueue {
	protected ByteBuffer headerBuffer = null;
	protected byte[] headerArray = null;
	protected String createDate;
	protected String readXMLDate;
	/**
	 * Stays -1 until initReadQueue loads it from the XML file or sets it to 0.
	 */
	protected int popCounter = -1;
	protected int pushCounter = 0;
	
	protected String queuePath;
	
	protected FileChannel channel = null;
	protected FileOutputStream fileOutputStream = null;
	protected QueueInfo queueInfo = null;
	
	protected ByteBuffer dataBuffer = null;
	
	protected void initQueuePath() {
		// Queue directory is the ROOTPATH system property joined with the queue's relative path;
		// it is created if missing.
		queuePath = System.getProperty("ROOTPATH") + File.separator 
								 + queueInfo.getQueuePath();
		FileUtil.mkdirs(queuePath);
	}
	
	public void initReadQueue() throws IOException, JDOMException {
		// This name is what readPopCounter() and writePopCounter use later, so initReadQueue must
		// run before either.
		queueInfo.setReadXMLFileName(queuePath + File.separator + queueInfo.getQueueName() + "_Read.xml");
		File file = new File(queueInfo.getReadXMLFileName());
		if (file.exists()) {
			readPopCounter(file);
		} else {
			// With no read state yet, reading starts at record 0 and the state file is created,
			// dated today as yyyyMMdd.
			readXMLDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
			popCounter = 0;			
			writePopCounter();
		}
	}
	
	/**
	 * Restarts reading at the first record and persists that; headerBuffer must already exist, so
	 * initQueue must have run.
	 */
	public void initPopCounter() throws IOException {
		initHeaderBuffer();
		readXMLDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
		popCounter = 0;
		writePopCounter();
	}
	
	protected void readPopCounter(File file) throws IOException, JDOMException {
		SAXBuilder sax = new SAXBuilder();
		// the read state file never needs a DOCTYPE, so refuse one
		sax.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = sax.build(file);
		Element rootNode = doc.getRootElement();
		List<Element> childElements = rootNode.getChildren();
		
		// Unknown elements are skipped, and a missing popCounter element leaves the current value;
		// a non-numeric value makes parseInt throw NumberFormatException.
		for(Element child : childElements) {
			if("createDate".equals(child.getName())) {
				readXMLDate = child.getValue();
			}
			if("popCounter".equals(child.getName())) {
				popCounter = Integer.parseInt(child.getValue());
			}
		}
	}
	protected void readPopCounter() throws IOException, JDOMException {
		File file = new File(queueInfo.getReadXMLFileName());
		readPopCounter(file);
	}
	/**
	 * Rewrites the whole read state file with the current date text and popCounter.
	 */
	public void writePopCounter() throws IOException {
		SAXBuilder sax = new SAXBuilder();
		Document docFile = new Document();
		Element rootElement = new Element("ReadQueue");
		rootElement.addContent(new Element("createDate").setText(readXMLDate));
		rootElement.addContent(new Element("popCounter").setText(Integer.toString(popCounter)));
		
		docFile.setRootElement(rootElement);
		XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
		
		fileOutputStream = new FileOutputStream(queueInfo.getReadXMLFileName());
		try {
			xmlOutputter.output(docFile,  fileOutputStream);
		} finally {
			// Closed on every write; each pop opens the file anew.
			fileOutputStream.close();
		}
	}
	
	/**
	 * Reads the record for the current popCounter from channel into dataBuffer.
	 */
	abstract void popBuffer() throws Exception;
	abstract void getBytesForExtendMessage(BasicMessageDto data);
	/**
	 * Must allocate and zero dataBuffer before popBuffer fills it.
	 */
	abstract void initDataBuffer();
	
	public void initQueue() throws Exception {
		// Header buffer is allocated here once and reused by every readHeader call.
		headerBuffer = ByteBuffer.allocateDirect(QueueHeaderConfig.QUEUE_HEADER_LENGTH);
		initQueuePath();
		queueInfo.setQueueFileName(queuePath + File.separator + queueInfo.getQueueName() + ".queue");
		
			
		File file = new File(queueInfo.getQueueFileName());
		// The reader never creates the queue file; it must already exist.
		if (!file.exists()) {
			throw new Exception(queueInfo.getQueueName() + "'s Queue is Not Exists!!");
		}
		
		// Opened read-only; this class only reads records and the header.
		channel = new RandomAccessFile(file, "r").getChannel();
		readHeader();
		initReadQueue();
	}
	
	/**
	 * Called before every pop so records pushed since the last call become visible through the
	 * fresh pushCounter; the push count field must hold digits, or parseInt throws.
	 */
	protected void readHeader() throws Exception {
		initHeaderBuffer();
			
		channel.position(0);
		channel.read(headerBuffer);
			
		headerArray = new byte[QueueHeaderConfig.CREATE_DATE_LENGTH];
		headerBuffer.position(QueueHeaderConfig.CREATE_DATE_POSITION);
		headerBuffer.get(headerArray);
		createDate = QueueConstants.getString(headerArray);

		headerArray = new byte[QueueHeaderConfig.PUSH_COUNT_LENGTH];
		headerBuffer.position(QueueHeaderConfig.PUSH_COUNT_POSITION);
		headerBuffer.get(headerArray);
		pushCounter = Integer.parseInt(QueueConstants.getString(headerArray));
	}
	
	protected void initHeaderBuffer() {
		// Zero-filling first means a short read leaves zeros, not bytes from the last header.
		headerBuffer.clear();
		for(int loopCnt=0; loopCnt < QueueHeaderConfig.QUEUE_HEADER_LENGTH; loopCnt++) {
			headerBuffer.put((byte)0);
		}
		headerBuffer.position(0);
	}
	
	public void close() throws IOException {
		if(channel != null && channel.isOpen()) {
			channel.close();
		}
		if(fileOutputStream != null) {
			fileOutputStream.close();
		}
	}
	
	/**
	 * Reloads header and read state from disk each time, and returns null when nothing is unread.
	 * popCounter is raised and saved only after the record is decoded, so a failure while reading
	 * leaves the count unchanged and the same record is read next time. Example: pushCounter 5,
	 * popCounter 4 reads record 4 and saves 5; the next call returns null.
	 */
	public BasicMessageDto popMessageFromBuffer() throws IOException, JDOMException, Exception {
		BasicMessageDto data = null;
		
		readHeader();
		readPopCounter();
		if( popCounter < pushCounter ) {
			initDataBuffer();
			popBuffer();
				
			data = new BasicMessageDto();
			MessageUtil.getBytesForCommonMessage(dataBuffer, data);
			getBytesForExtendMessage(data);		
			
			popCounter++;
			writePopCounter();
		}
		return data;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getReadXMLDate() {
		return readXMLDate;
	}
	public int getPopCounter() {
		return popCounter;
	}
	public int getPushCounter() {
		return pushCounter;
	}
	public String getQueuePath() {
		return queuePath;
	}
	public QueueInfo getQueueInfo() {
		return queueInfo;
	}
	
}
