/*
 * Checks the push message classes two ways. Each message type is encoded with toBytes and decoded
 * from those bytes, with exact layouts asserted for the short ones; then a topic and a receipt are
 * written to a socket that a SocketConnection reads, a ReceiverThread hands them to a visitor, and
 * closing the socket must reach connectionLost. offset and topic are helpers for both tests.
 */
package cn.bmob.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.bmob.protocol.socket.SocketConnection;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The push messages' byte format, and their way over a socket to a visitor.
 */
public class ProtocolTest {

	/** Where the variable header starts: after byte 0 and the remaining-length bytes. */
	static int offset(byte[] packet) {
		// Remaining length uses seven bits per byte, with the high bit meaning another byte
		// follows, so the loop skips continuation bytes; for 0x32 0xB9 0x02 it stops at index 2
		// and returns 3.
		int i = 1;
		while ((packet[i] & 0x80) != 0) {
			i++;
		}
		return i + 1;
	}

	static TopicMessage topic(String name, int qos, int msgId, byte[] payload) {
		TopicMessage message = new TopicMessage();
		message.topic = name;
		message.setQos(qos);
		message.setMsgId(msgId);
		message.setPayload(payload);
		return message;
	}

	@Test
	public void messagesDecodeToWhatWasEncoded() {
		// Payload bytes 0 to 299, long enough that the remaining length needs two bytes.
		byte[] payload = new byte[300];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = (byte) i;
		}
		byte[] bytes = topic("news/holo", 1, 258, payload).toBytes();
		// 0x30 with qos 1 in bits 1 and 2 gives 0x32; the qos 0 message below starts with plain
		// 0x30.
		assertEquals(0x32, bytes[0]);
		// 300 + 11 + 2 = 313 bytes follow, written as 0xB9 0x02.
		assertEquals((byte) 0xb9, bytes[1]);
		// 313 = 57 + 2 * 128: the low seven bits, 57, with the high bit set make 0xB9, and the 2
		// left over is the second byte.
		assertEquals(2, bytes[2]);
		TopicMessage topic = new TopicMessage(bytes, offset(bytes));
		assertEquals("news/holo", topic.topic);
		assertEquals(1, topic.getQos());
		assertEquals(258, topic.getMsgId());
		assertArrayEquals(payload, topic.getPayload());

		// A non-ASCII topic must also round trip, so the length prefix and the bytes written for
		// the name have to agree.
		bytes = topic("新闻/holo", 1, 258, payload).toBytes();
		topic = new TopicMessage(bytes, offset(bytes));
		assertEquals("新闻/holo", topic.topic);
		assertEquals(258, topic.getMsgId());
		assertArrayEquals(payload, topic.getPayload());

		// With qos 0 no message id is written: 0x30, remaining length 5, topic length 0 1, 'a',
		// then the payload, so the variable header starts at index 2.
		byte[] plain = topic("a", 0, 0, "hi".getBytes()).toBytes();
		assertArrayEquals(new byte[] { 0x30, 5, 0, 1, 'a', 'h', 'i' }, plain);
		assertArrayEquals("hi".getBytes(), new TopicMessage(plain, 2).getPayload());

		ReceiptMessage receipt = new ReceiptMessage();
		receipt.setMsgId(258);
		bytes = receipt.toBytes();
		// Type byte 0x50, remaining length 2, then the id 258 as two big-endian bytes 1 and 2 (258
		// = 1 * 256 + 2).
		assertArrayEquals(new byte[] { 0x50, 2, 1, 2 }, bytes);
		assertEquals(258, new ReceiptMessage(bytes, 2).getMsgId());

		ToMessage to = new ToMessage();
		to.setMsgId(65535);
		bytes = to.toBytes();
		// 65535, the largest two-byte id, is written as 0xFF 0xFF and must read back as 65535, not
		// as a negative number.
		assertArrayEquals(new byte[] { 0x60, 2, (byte) 0xff, (byte) 0xff }, bytes);
		assertEquals(65535, new ToMessage(bytes, 2).getMsgId());

		// Three strings with three checksum bytes, one of them negative, which must survive the
		// round trip.
		StringListMessage list = new StringListMessage();
		list.setQos(1);
		list.setMsgId(7);
		list.strings = new String[] { "news", "sport/cn", "体育" };
		list.checksums = new byte[] { 0, 12, -3 };
		bytes = list.toBytes();
		StringListMessage decoded = new StringListMessage(bytes, offset(bytes));
		assertEquals(7, decoded.getMsgId());
		assertEquals(1, decoded.getQos());
		assertArrayEquals(list.strings, decoded.strings);
		assertArrayEquals(list.checksums, decoded.checksums);
	}

	@Test
	public void messagesCrossASocketToTheVisitor() throws Exception {
		// Backlog 1 on the loopback address; the client can connect before accept runs, because
		// the connection waits in the backlog.
		final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		final List<Packet> received = new ArrayList<Packet>();
		// two counts the topic and the receipt as they reach the visitor; lost counts the end of
		// the connection.
		final CountDownLatch two = new CountDownLatch(2);
		final CountDownLatch lost = new CountDownLatch(1);
		MessageVisitor visitor = new MessageVisitor() {
			public void prepare() {
			}

			public void visit(ReceiptMessage message) {
				received.add(message);
				two.countDown();
			}

			public void visit(ToMessage message) {
				received.add(message);
				two.countDown();
			}

			public void visit(TopicMessage message) {
				received.add(message);
				two.countDown();
			}
		};
		SocketConnection client = new SocketConnection();
		client.open("tcp://127.0.0.1:" + server.getLocalPort(), 5);
		Socket peer = server.accept();
		ConnectionCore core = new ConnectionCore(client, visitor) {
			@Override
			public void connectionLost(ProtocolException cause) {
				super.connectionLost(cause);
				lost.countDown();
			}
		};
		// The receiver thread reads from the client side and calls the visitor for each message
		// that arrives.
		new ReceiverThread(core).start();

		OutputStream out = peer.getOutputStream();
		out.write(topic("alerts", 1, 9, "battery low".getBytes("UTF-8")).toBytes());
		ReceiptMessage receipt = new ReceiptMessage();
		receipt.setMsgId(9);
		out.write(receipt.toBytes());
		out.flush();
		assertTrue(two.await(5, TimeUnit.SECONDS));
		// received is a plain list filled by the receiver thread; reading it only after the latch
		// reaches zero makes those writes visible here, in the order sent.
		TopicMessage topic = (TopicMessage) received.get(0);
		assertEquals("alerts", topic.topic);
		assertEquals(9, topic.getMsgId());
		assertEquals("battery low", new String(topic.getPayload(), "UTF-8"));
		assertEquals(9, received.get(1).getMsgId());

		// Closing the peer ends the stream on the client side, and that must reach connectionLost
		// within 5 s.
		peer.close();
		assertTrue(lost.await(5, TimeUnit.SECONDS));
		server.close();
	}
}
