/*
 * Queues crawl tasks through an ActiveMQ broker. Each task goes as an ObjectMessage to the JMS
 * queue named queueName, tagged with queueKey, and is read back by a consumer that admits only
 * that key. The constructor opens one connection. Producers share the constructor's session and
 * are cached per queue name, while each consumer gets its own session and is cached per queue name
 * plus key.
 */
package app.spider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ActiveMqTaskQueue implements QueueBackend {
	private Connection connection;
	private Session session;
	private boolean enabled;
	/**
	 * Keyed by queueName alone, so every key sent to the same queue reuses one producer.
	 */
	private Map<String, MessageProducer> producers = new HashMap<String, MessageProducer>();
	private Map<String, MessageConsumer> consumers = new HashMap<String, MessageConsumer>();
	
	public ActiveMqTaskQueue(SpiderContext context, Map<String, String> config) {
		// Only the broker URL key is required; a missing key throws CacheException, but a failure
		// while connecting is logged and swallowed, leaving connection and session null.
		if(!config.containsKey("queue.store.activeMQ")) {
			throw new CacheException("Queue store ActiveMQ broker URL not found.");
		}
		try {
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(config.get("queue.store.activeMQ"));
			// ObjectMessage bodies are deserialized only for classes in these packages, so a task
			// holding classes from elsewhere is refused when read.
			factory.setTrustedPackages(Arrays.asList("app.spider", "java.lang"));
			connection = factory.createConnection();
			connection.start();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		} catch(Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	
	@Override
	public void clear(final String queueName) {
		//Do nothing
	}
	
	@Override
	public void sendAll(final String queueKey, final String queueName, final List<QueueTask> taskList) {
		for(QueueTask task : taskList) {
			send(queueKey, queueName, task);
		}
	}

	@Override
	public synchronized void send(final String queueKey, final String queueName, final QueueTask task) {
		MessageProducer producer = producerFor(session, queueKey, queueName);
		try {
			ObjectMessage msg = session.createObjectMessage(task);
			// The group id carries the queue key, and consumerFor's selector matches on this
			// property, so it routes a task back to receive for the same key.
			msg.setStringProperty("JMSXGroupID", queueKey);
			producer.send(msg);
		} catch (JMSException e) {
			ErrorLogger.log(e);
			throw new CacheException(e);
		}
	}
	
	@Override
	public boolean hasTasks(final String queueKey) {
		return true;
	}
	
	@Override
	public List<QueueTask> receive(final String queueKey, final String queueName, final int limit, final long maxId) {
		List<QueueTask> resultList = new ArrayList<QueueTask>();
		try {
			MessageConsumer consumer = consumerFor(queueKey, queueName);
			// Polls without blocking and stops at limit messages or at the first empty poll, so an
			// idle queue returns an empty list at once; a JMSException keeps the tasks already
			// read.
			for(int i=0; i<limit; i++) {
				Message message = consumer.receiveNoWait();
				if(message == null) {
					break;
				}
				resultList.add((QueueTask)((ObjectMessage)message).getObject());
			}
		} catch (JMSException e) {
			ErrorLogger.log(e);
		}
		return resultList;
	}
	
	@Override
	public List<PageResult> page(String queueKey, Integer pageNo, Integer pageSize) {
		return null;
	}

	@Override
	public boolean getEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean destroy() {
		try {
			// Producers and consumers are closed before the session and connection that own them;
			// closing the connection also closes the per-consumer sessions opened in consumerFor.
			for(MessageProducer producer : producers.values()) {
				if(producer != null) {
					producer.close();
				}
			}
			for(MessageConsumer consumer : consumers.values()) {
				if(consumer != null) {
					consumer.close();
				}
			}
			if(session != null) {
				session.close();
			}
			if(connection!=null) {
				connection.close();
			}
		}catch(Exception e) {
			ErrorLogger.log(e);
		}
		AppLog.info("Task queue destroyed.");
		return true;
	}
	
	private synchronized MessageProducer producerFor(final Session session, final String queueKey, final String queueName) {
		if(producers.containsKey(queueName)) {
			return producers.get(queueName);
		}
		
		synchronized(queueName) {
			if(producers.containsKey(queueName)) {
				return producers.get(queueName);
			}
			try {
				Destination destination = session.createQueue(queueName);
				MessageProducer producer = session.createProducer(destination);
				// With non-persistent delivery the broker doesn't write these messages to its
				// store.
				producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
				producers.put(queueName, producer);
				return producer;
			} catch (Exception e) {
				ErrorLogger.log(e);
				throw new CacheException(e);
			}
		}
	}
	
	private synchronized MessageConsumer consumerFor(final String queueKey, final String queueName) {
		// Plain concatenation: queue "tasks" with key "7" gives cache key "tasks7".
		String cacheKey = queueName+queueKey;
		if(consumers.containsKey(cacheKey)) {
			return consumers.get(cacheKey);
		}
		synchronized(cacheKey) {
			if(consumers.containsKey(cacheKey)) {
				return consumers.get(cacheKey);
			}
			try {
				Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				// The selector quotes the key as a string literal and doubles any single quote, so
				// key a'b becomes JMSXGroupID='a''b'.
				Destination destination = session.createQueue(queueName);
				 
				// only receive messages of this queue key's group
				MessageConsumer consumer = session.createConsumer(destination, "JMSXGroupID='"+queueKey.replace("'", "''")+"'");
				consumers.put(cacheKey, consumer);
				return consumer;
			} catch (Exception e) {
				ErrorLogger.log(e);
				throw new CacheException(e);
			}
		}
	}
}
