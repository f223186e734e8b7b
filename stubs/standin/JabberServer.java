/*
 * STAND-IN Jabber server for this machine. It listens on localhost only and speaks the early
 * Jabber protocol the applet speaks, written from what the applet sends and parses: the
 * client's own stream namespace (echoed back), jabber:iq:auth digest logon, jabber:iq:register,
 * jabber:iq:agents, rosters with subscription state and pushes, presence, message routing with
 * messages held for offline users, a conference service with presence rooms (version 1) and
 * jabber:iq:conference rooms (version 2), and XEP-0025 HTTP polling.
 * It keeps everything in memory; it does not federate, store to disk, or do TLS or SASL.
 *
 * Usage: java standin.JabberServer [--domain localhost] [--port 5222|off] [--poll 5280|off]
 *                                  [--user name:password]... [--agent jid=service]...
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class JabberServer {
	private final String domain, conference;
	private final int clientPort, pollPort;
	private final Random random = new Random();
	private final Map<String, String> accounts = new HashMap<>();
	private final Map<String, String> agents = new LinkedHashMap<>();
	private final Map<String, Map<String, Item>> rosters = new HashMap<>();
	private final Map<String, List<String>> heldMessages = new HashMap<>();
	private final Map<String, Set<String>> heldSubscribes = new HashMap<>();
	private final List<Session> sessions = new ArrayList<>();
	private final Map<String, Room> rooms = new HashMap<>();
	private final Map<String, PollSession> polls = new HashMap<>();
	private ServerSocket listener;
	private Thread accepter;
	private HttpServer http;

	/** A port below 1 leaves that listener closed. */
	public JabberServer(String domain, int clientPort, int pollPort) {
		this.domain = domain;
		this.conference = "conference." + domain;
		this.clientPort = clientPort;
		this.pollPort = pollPort;
	}

	public synchronized void addAccount(String user, String password) { accounts.put(user, password); }

	public synchronized void addAgent(String jid, String service) { agents.put(jid, service); }

	public static void main(String[] args) throws Exception {
		String domain = "localhost";
		int port = 5222, poll = 5280;
		Map<String, String> users = new LinkedHashMap<>(), extra = new LinkedHashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			String value = args[i + 1];
			switch (args[i]) {
				case "--domain": domain = value; break;
				case "--port": port = value.equals("off") ? 0 : Integer.parseInt(value); break;
				case "--poll": poll = value.equals("off") ? 0 : Integer.parseInt(value); break;
				case "--user": users.put(value.split(":", 2)[0], value.split(":", 2)[1]); break;
				case "--agent": extra.put(value.split("=", 2)[0], value.split("=", 2)[1]); break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		JabberServer server = new JabberServer(domain, port, poll);
		users.forEach(server::addAccount);
		extra.forEach(server::addAgent);
		server.start();
		System.out.println("Jabber stand-in for " + domain + ": client port " + (port > 0 ? port : "closed")
				+ ", polling port " + (poll > 0 ? poll : "closed"));
	}

	public void start() throws IOException {
		if (clientPort > 0) {
			listener = new ServerSocket();
			listener.setReuseAddress(true);
			listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), clientPort));
			final ServerSocket accepting = listener;
			accepter = thread(() -> {
				try {
					while (true) {
						Socket socket = accepting.accept();
						SocketSession s = new SocketSession(socket);
						thread(() -> read(s, socket.getInputStream()));
					}
				} catch (IOException closed) { }
			});
		}
		if (pollPort > 0) {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pollPort), 0);
			http.createContext("/", this::poll);
			http.start();
		}
	}

	/** Returns once the client port is free again: the socket closes when the accepting thread ends. */
	public void stop() throws IOException, InterruptedException {
		if (listener != null) {
			listener.close();
			accepter.join();
		}
		if (http != null) http.stop(0);
		List<Session> open;
		synchronized (this) { open = new ArrayList<>(sessions); }
		for (Session s : open) end(s);
	}

	private interface Body { void run() throws Exception; }

	private static Thread thread(Body body) {
		Thread t = new Thread(() -> {
			try { body.run(); } catch (Exception e) { }
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	// ---------------------------------------------------------------- sessions and the stream

	private abstract class Session {
		final String streamId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		String user = "", resource = "";
		boolean authed, available;
		El presence;

		Session() { synchronized (JabberServer.this) { sessions.add(this); } }
		String jid() { return user + "@" + domain + "/" + resource; }
		abstract void write(String xml);
		abstract void close();
	}

	private class SocketSession extends Session {
		private final Socket socket;

		SocketSession(Socket socket) { this.socket = socket; }

		synchronized void write(String xml) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(xml.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) { }
		}

		void close() {
			try { socket.close(); } catch (IOException e) { }
		}
	}

	/** Reads one client's stream: the stream header, then each stanza as it completes. */
	private void read(Session s, InputStream in) {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader r = factory.createXMLStreamReader(in, "UTF-8");
			Deque<El> open = new ArrayDeque<>();
			boolean started = false;
			while (r.hasNext()) {
				int event = r.next();
				if (event == XMLStreamConstants.START_ELEMENT && !started) {
					started = true;
					s.write("<?xml version='1.0'?><stream:stream from='" + esc(domain) + "' id='" + s.streamId
							+ "' xmlns='jabber:client' xmlns:stream='" + esc(r.getNamespaceURI()) + "'>");
				} else if (event == XMLStreamConstants.START_ELEMENT) {
					El e = new El(r.getLocalName());
					for (int i = 0; i < r.getNamespaceCount(); i++)
						if (r.getNamespacePrefix(i) == null || r.getNamespacePrefix(i).isEmpty()) e.a("xmlns", r.getNamespaceURI(i));
					for (int i = 0; i < r.getAttributeCount(); i++) e.a(r.getAttributeLocalName(i), r.getAttributeValue(i));
					if (!open.isEmpty()) open.peek().add(e);
					open.push(e);
				} else if ((event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) && !open.isEmpty()) {
					open.peek().text.append(r.getText());
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					if (open.isEmpty()) break;
					El e = open.pop();
					if (open.isEmpty()) synchronized (this) { stanza(s, e); }
				}
			}
		} catch (Exception e) {
			// a closed socket or broken XML ends the session
		} finally {
			end(s);
		}
	}

	/** Ends a session: unavailable presence to everyone who saw it, and room exits. */
	private void end(Session s) {
		synchronized (this) {
			if (!sessions.remove(s)) return;
			if (s.available) broadcast(s, new El("presence").a("from", s.jid()).a("type", "unavailable"));
			for (Room r : new ArrayList<>(rooms.values())) {
				r.reserved.values().removeIf(o -> o.session == s);
				Occupant o = r.occupantOf(s);
				if (o != null) r.leave(o);
			}
			polls.values().remove(s);
		}
		s.write("</stream:stream>");
		s.close();
	}

	private synchronized void stanza(Session s, El e) {
		String type = e.attr("type"), to = e.attr("to");
		El query = e.child("query");
		String ns = query == null ? "" : query.attr("xmlns");
		// An iq get or set that no branch below matches gets no reply at all, whereas a Jabber
		// server answers every iq get or set with either a result or an error.
		if (e.name.equals("iq") && type.equals("set") && ns.equals("jabber:iq:register")) register(s, e, query);
		else if (e.name.equals("iq") && type.equals("set") && ns.equals("jabber:iq:auth")) auth(s, e, query);
		else if (!s.authed) return;  // nothing else is answered before logon
		else if (host(to).equals(conference)) room(s, e, query, ns, type, to);
		else if (e.name.equals("iq") && ns.equals("jabber:iq:agents")) agents(s, e);
		else if (e.name.equals("iq") && ns.equals("jabber:iq:roster") && type.equals("get")) rosterGet(s, e);
		else if (e.name.equals("iq") && ns.equals("jabber:iq:roster") && type.equals("set")) rosterSet(s, e, query);
		else if (e.name.equals("presence") && type.matches("subscribe|subscribed|unsubscribe|unsubscribed")) subscription(s, type, bare(to), e);
		else if (e.name.equals("presence") && to.isEmpty()) ownPresence(s, e, type);
		else if (!e.name.equals("iq") && host(to).equals(domain)) {
			// messages and directed presence
			e.a("from", s.jid());
			deliver(user(to), resource(to), e.toString(), e.name.equals("message"));
		}
	}

	// ---------------------------------------------------------------- accounts

	private void register(Session s, El e, El q) {
		String user = q.childText("username"), password = q.childText("password");
		if (accounts.containsKey(user)) s.write(error(e, "409", "Conflict"));
		else if (user.isEmpty() || password.isEmpty() || user.matches(".*[@/ ].*")) s.write(error(e, "406", "Not Acceptable"));
		else {
			accounts.put(user, password);
			s.write(new El("iq").a("type", "result").a("id", e.attr("id")).toString());
		}
	}

	private void auth(Session s, El e, El q) {
		String user = q.childText("username"), password = accounts.get(user), digest = q.childText("digest");
		boolean ok = password != null && (digest.isEmpty() ? q.childText("password").equals(password)
				: digest.equalsIgnoreCase(sha1(s.streamId + password)));
		if (!ok) {
			s.write(error(e, "401", "Unauthorized"));
			return;
		}
		s.user = user;
		s.resource = q.childText("resource");
		s.authed = true;
		s.write(new El("iq").a("type", "result").a("id", e.attr("id")).toString());
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void agents(Session s, El e) {
		El query = new El("query").a("xmlns", "jabber:iq:agents");
		query.add(agent(conference, "Conference", "conference"));
		agents.forEach((jid, service) -> query.add(agent(jid, jid, service)));
		s.write(new El("iq").a("type", "result").a("id", e.attr("id")).a("from", domain).add(query).toString());
	}

	private static El agent(String jid, String name, String service) {
		return new El("agent").a("jid", jid).add(new El("name").t(name)).add(new El("service").t(service));
	}

	private static String error(El e, String code, String text) {
		return new El("iq").a("type", "error").a("id", e.attr("id"))
				.add(new El("error").a("code", code).t(text)).toString();
	}

	// ---------------------------------------------------------------- rosters and subscriptions

	private static final class Item {
		final String jid;
		String name, group = "Friends", subscription = "none";
		boolean ask;

		Item(String jid) {
			this.jid = jid;
			this.name = user(jid).isEmpty() ? jid : user(jid);
		}

		El el() {
			El item = new El("item").a("jid", jid).a("name", name).a("subscription", subscription);
			if (ask) item.a("ask", "subscribe");
			return item.add(new El("group").t(group));
		}
	}

	private static boolean hasTo(String sub) { return sub.equals("to") || sub.equals("both"); }

	private static boolean hasFrom(String sub) { return sub.equals("from") || sub.equals("both"); }

	private static String subscription(boolean to, boolean from) {
		return to ? (from ? "both" : "to") : (from ? "from" : "none");
	}

	private Map<String, Item> roster(String user) {
		return rosters.computeIfAbsent(user, u -> new LinkedHashMap<>());
	}

	private Item item(String owner, String jid, boolean create) {
		Item item = roster(owner).get(jid);
		if (item == null && create) roster(owner).put(jid, item = new Item(jid));
		return item;
	}

	private boolean isAccount(String bareJid) {
		return host(bareJid).equals(domain) && accounts.containsKey(user(bareJid));
	}

	/** Sends a roster change to every session of the owner. */
	private void push(String owner, El item) {
		String xml = new El("iq").a("type", "set").a("id", "push")
				.add(new El("query").a("xmlns", "jabber:iq:roster").add(item)).toString();
		for (Session s : sessions)
			if (s.authed && s.user.equals(owner)) s.write(xml);
	}

	private void rosterGet(Session s, El e) {
		El query = new El("query").a("xmlns", "jabber:iq:roster");
		for (Item item : roster(s.user).values()) query.add(item.el());
		s.write(new El("iq").a("type", "result").a("id", e.attr("id")).add(query).toString());
	}

	/**
	 * A successful roster set is answered only by roster pushes, never by an iq result with the
	 * request's id, which a Jabber server sends in reply to the set.
	 */
	private void rosterSet(Session s, El e, El query) {
		for (El set : query.kids) {
			String jid = bare(set.attr("jid"));
			if (set.attr("subscription").equals("remove")) {
				removeItem(s.user, jid);
			} else if (host(jid).equals(domain) && !isAccount(jid)) {
				s.write(error(e, "404", "Not Found"));
			} else {
				Item item = item(s.user, jid, true);
				if (!set.attr("name").isEmpty()) item.name = set.attr("name");
				if (!set.childText("group").isEmpty()) item.group = set.childText("group");
				push(s.user, item.el());
			}
		}
	}

	/** Deletes a roster item and tells the contact what the owner no longer sees or shows. */
	private void removeItem(String owner, String jid) {
		Item item = roster(owner).remove(jid);
		if (item == null) return;
		String me = owner + "@" + domain, contact = user(jid);
		Item theirs = isAccount(jid) ? item(contact, me, false) : null;
		heldSubscribes.getOrDefault(contact, new LinkedHashSet<>()).remove(me);
		if (hasTo(item.subscription) || item.ask) {
			send(contact, new El("presence").a("from", me).a("to", jid).a("type", "unsubscribe"));
			if (theirs != null) theirs.subscription = subscription(hasTo(theirs.subscription), false);
		}
		if (hasFrom(item.subscription)) {
			send(contact, new El("presence").a("from", me).a("to", jid).a("type", "unsubscribed"));
			if (theirs != null) { theirs.subscription = subscription(false, hasFrom(theirs.subscription)); theirs.ask = false; }
		}
		if (theirs != null) push(contact, theirs.el());
		push(owner, new El("item").a("jid", jid).a("name", item.name).a("subscription", "remove"));
	}

	private void subscription(Session s, String type, String jid, El e) {
		String me = s.user + "@" + domain, contact = user(jid);
		if (!isAccount(jid)) {
			if (type.equals("subscribe"))
				s.write(new El("presence").a("from", jid).a("type", "unsubscribed").add(new El("status").t("Not Found")).toString());
			return;
		}
		El forward = new El("presence").a("from", me).a("to", jid).a("type", type);
		if (type.equals("subscribe")) {
			Item mine = item(s.user, jid, true);
			if (hasTo(mine.subscription)) {
				s.write(new El("presence").a("from", jid).a("type", "subscribed").toString());
				return;
			}
			mine.ask = true;
			push(s.user, mine.el());
			heldSubscribes.computeIfAbsent(contact, u -> new LinkedHashSet<>()).add(me);
			if (!e.childText("status").isEmpty()) forward.add(new El("status").t(e.childText("status")));
			send(contact, forward);
			return;
		}
		// subscribed and unsubscribed answer the contact's request to see me;
		// unsubscribe ends my request to see the contact
		boolean toContact = type.equals("unsubscribe");
		boolean granted = type.equals("subscribed");
		Item mine = item(s.user, jid, granted);
		Item theirs = item(contact, me, false);
		if (toContact) {
			if (mine != null) { mine.subscription = subscription(false, hasFrom(mine.subscription)); mine.ask = false; }
			if (theirs != null) theirs.subscription = subscription(hasTo(theirs.subscription), false);
			heldSubscribes.getOrDefault(contact, new LinkedHashSet<>()).remove(me);
		} else {
			if (mine != null) mine.subscription = subscription(hasTo(mine.subscription), granted);
			if (theirs != null) { theirs.subscription = subscription(granted, hasFrom(theirs.subscription)); theirs.ask = false; }
			heldSubscribes.getOrDefault(s.user, new LinkedHashSet<>()).remove(jid);
		}
		send(contact, forward);
		if (theirs != null) push(contact, theirs.el());
		if (mine != null) push(s.user, mine.el());
		if (granted)
			for (Session mySession : available(s.user)) send(contact, presenceOf(mySession));
	}

	// ---------------------------------------------------------------- presence and messages

	private List<Session> available(String user) {
		List<Session> list = new ArrayList<>();
		for (Session s : sessions)
			if (s.available && s.user.equals(user)) list.add(s);
		return list;
	}

	private void send(String user, El stanza) {
		for (Session s : available(user)) s.write(stanza.toString());
	}

	/** Hands a stanza to the user's session with that resource, else to all available ones; a message for an offline user is held. */
	private void deliver(String user, String resource, String xml, boolean hold) {
		List<Session> list = available(user);
		for (Session s : list)
			if (s.resource.equals(resource)) { s.write(xml); return; }
		for (Session s : list) s.write(xml);
		if (list.isEmpty() && hold && accounts.containsKey(user))
			heldMessages.computeIfAbsent(user, u -> new ArrayList<>()).add(xml);
	}

	private El presenceOf(Session s) {
		El p = new El("presence").a("from", s.jid());
		for (String child : new String[] {"status", "show", "priority"})
			if (s.presence != null && !s.presence.childText(child).isEmpty()) p.add(new El(child).t(s.presence.childText(child)));
		return p;
	}

	/** Sends the stanza to every contact allowed to see this session's presence. */
	private void broadcast(Session s, El stanza) {
		for (Item item : roster(s.user).values())
			if (hasFrom(item.subscription) && host(item.jid).equals(domain)) send(user(item.jid), stanza);
	}

	private void ownPresence(Session s, El e, String type) {
		if (type.equals("unavailable")) {
			if (s.available) broadcast(s, new El("presence").a("from", s.jid()).a("type", "unavailable"));
			s.available = false;
			return;
		}
		boolean first = !s.available;
		s.available = true;
		s.presence = e;
		broadcast(s, presenceOf(s));
		if (!first) return;
		for (Item item : roster(s.user).values())
			if (hasTo(item.subscription) && host(item.jid).equals(domain))
				for (Session contact : available(user(item.jid))) s.write(presenceOf(contact).toString());
		for (String from : heldSubscribes.getOrDefault(s.user, new LinkedHashSet<>()))
			s.write(new El("presence").a("from", from).a("type", "subscribe").toString());
		for (String message : heldMessages.getOrDefault(s.user, new ArrayList<>())) s.write(message);
		heldMessages.remove(s.user);
	}

	// ---------------------------------------------------------------- conference rooms

	private static final class Occupant {
		final Session session;
		final String res, nick;
		final int version;
		El presence;

		Occupant(Session session, String res, String nick, int version) {
			this.session = session;
			this.res = res;
			this.nick = nick;
			this.version = version;
		}
	}

	private final class Room {
		final String jid;
		final Map<String, Occupant> occupants = new LinkedHashMap<>(), reserved = new LinkedHashMap<>();

		Room(String name) { jid = name + "@" + conference; }

		Occupant occupantOf(Session s) {
			for (Occupant o : occupants.values())
				if (o.session == s) return o;
			return null;
		}

		boolean nickTaken(String nick) {
			for (Occupant o : occupants.values()) if (o.nick.equals(nick)) return true;
			for (Occupant o : reserved.values()) if (o.nick.equals(nick)) return true;
			return false;
		}

		El presence(Occupant o) {
			El p = new El("presence").a("from", jid + "/" + o.res);
			for (String child : new String[] {"status", "show"})
				if (o.presence != null && !o.presence.childText(child).isEmpty()) p.add(new El(child).t(o.presence.childText(child)));
			return p;
		}

		void toAll(El stanza) {
			for (Occupant o : occupants.values()) o.session.write(stanza.toString());
		}

		/** The item list of a version 2 room, the given occupant first. */
		El items(String type, String id, Occupant first) {
			El query = new El("query").a("xmlns", "jabber:iq:conference");
			query.add(item(first));
			for (Occupant o : occupants.values()) if (o != first) query.add(item(o));
			return new El("iq").a("type", type).a("id", id).a("from", jid).add(query);
		}

		El item(Occupant o) {
			return new El("item").a("res", o.res).a("jid", jid + "/" + o.res).a("name", o.nick);
		}

		void enter(Occupant o) {
			for (Occupant other : occupants.values()) {
				o.session.write(presence(other).toString());
				if (o.version == 2 && other.version == 2) other.session.write(items("set", "push", o).toString());
			}
			occupants.put(o.res, o);
			toAll(presence(o));
		}

		void leave(Occupant o) {
			toAll(new El("presence").a("from", jid + "/" + o.res).a("type", "unavailable"));
			occupants.remove(o.res);
			if (occupants.isEmpty() && reserved.isEmpty()) rooms.remove(user(jid));
		}
	}

	private void room(Session s, El e, El query, String ns, String type, String to) {
		String name = user(to), res = resource(to);
		if (name.isEmpty()) return;
		Room room = rooms.computeIfAbsent(name, Room::new);
		Occupant mine = room.occupantOf(s);
		if (e.name.equals("iq") && ns.equals("jabber:iq:conference")) {
			List<String> nicks = new ArrayList<>();
			for (El nick : query.kids) if (nick.name.equals("nick")) nicks.add(nick.text.toString());
			if (type.equals("get") && nicks.isEmpty()) {
				s.write(new El("iq").a("type", "result").a("id", e.attr("id")).a("from", room.jid)
						.add(new El("query").a("xmlns", "jabber:iq:conference").add(new El("name").t(name))).toString());
			} else if (type.equals("get")) {
				String free = null;
				for (String nick : nicks) if (free == null && !room.nickTaken(nick)) free = nick;
				if (free == null) {
					s.write(error(e, "409", "Conflict"));
					return;
				}
				Occupant reservation = new Occupant(s, Long.toHexString(random.nextInt() & 0xffffffL | 0x1000000L), free, 2);
				room.reserved.put(reservation.res, reservation);
				s.write(room.items("result", e.attr("id"), reservation).toString());
			} else if (mine != null) {
				s.write(room.items("result", e.attr("id"), mine).toString());
			}
		} else if (e.name.equals("presence")) {
			if (type.equals("unavailable")) {
				if (mine != null) room.leave(mine);
			} else if (res.isEmpty() || (mine != null && mine.res.equals(res))) {
				// a status change for every occupant
				if (mine == null) return;
				mine.presence = e;
				room.toAll(room.presence(mine));
			} else if (room.occupants.containsKey(res)) {
				s.write(new El("presence").a("from", to).a("type", "error").add(new El("error").a("code", "409").t("Conflict")).toString());
			} else {
				Occupant reservation = room.reserved.get(res);
				Occupant entering = reservation != null && reservation.session == s ? room.reserved.remove(res) : new Occupant(s, res, res, 1);
				entering.presence = e;
				room.enter(entering);
			}
		} else if (e.name.equals("message")) {
			String subject = e.childText("subject");
			if (subject.startsWith("invite:")) {
				String invitee = subject.substring("invite:".length());
				El invite = new El("message").a("from", room.jid).a("to", invitee).a("type", "groupchat")
						.add(new El("subject").t(subject)).add(new El("body").t(e.childText("body")));
				if (host(invitee).equals(domain)) deliver(user(invitee), resource(invitee), invite.toString(), true);
			} else if (mine != null && e.attr("type").equals("groupchat")) {
				El message = new El("message").a("from", room.jid + "/" + mine.res).a("type", "groupchat");
				if (!subject.isEmpty()) message.add(new El("subject").t(subject));
				room.toAll(message.add(new El("body").t(e.childText("body"))));
			}
		}
	}

	// ---------------------------------------------------------------- HTTP polling (XEP-0025)

	/** Input fed by the polling requests, read by the session's stream reader. */
	private static final class Feed extends InputStream {
		private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
		private byte[] current = new byte[0];
		private int pos;

		void add(byte[] data) { queue.add(data); }

		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			try {
				while (pos == current.length) {
					current = queue.take();
					pos = 0;
					if (current.length == 0) return -1;
				}
			} catch (InterruptedException e) {
				return -1;
			}
			int n = Math.min(len, current.length - pos);
			System.arraycopy(current, pos, b, off, n);
			pos += n;
			return n;
		}
	}

	private class PollSession extends Session {
		final String pollId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		final Feed in = new Feed();
		final StringBuilder out = new StringBuilder();

		synchronized void write(String xml) { out.append(xml); }

		synchronized String drain() {
			String data = out.toString();
			out.setLength(0);
			return data;
		}

		void close() { in.add(new byte[0]); }
	}

	/**
	 * The body is read as 'id,xml' with no keys: the whole text before the comma must equal a
	 * session id, so a request carrying an XEP-0025 key (id;key,xml) finds no session and gets the
	 * cookie ID=0:0, whereas a server that follows XEP-0025 accepts keyed requests and checks the
	 * key sequence.
	 */
	private void poll(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int comma = body.indexOf(',');
		String id = comma < 0 ? body : body.substring(0, comma), xml = comma < 0 ? "" : body.substring(comma + 1);
		PollSession session;
		synchronized (this) {
			if (id.equals("0")) {
				PollSession created = new PollSession();
				polls.put(created.pollId, created);
				thread(() -> read(created, created.in));
				session = created;
			} else {
				session = polls.get(id);
			}
		}
		String reply = "";
		if (session != null) {
			if (!xml.isEmpty()) {
				session.in.add(xml.getBytes(StandardCharsets.UTF_8));
				try { Thread.sleep(100); } catch (InterruptedException e) { }
			}
			reply = session.drain();
		}
		exchange.getResponseHeaders().add("Set-Cookie", "ID=" + (session == null ? "0:0" : session.pollId));
		byte[] data = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) { out.write(data); }
	}

	// ---------------------------------------------------------------- XML and JIDs

	/** One element of a stanza, with its attributes in order. */
	private static final class El {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<El> kids = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		El(String name) { this.name = name; }

		El a(String key, String value) { attrs.put(key, value); return this; }

		El add(El kid) { kids.add(kid); return this; }

		El t(String s) { text.append(s); return this; }

		String attr(String key) { return attrs.getOrDefault(key, ""); }

		El child(String name) {
			for (El kid : kids) if (kid.name.equals(name)) return kid;
			return null;
		}

		String childText(String name) {
			El kid = child(name);
			return kid == null ? "" : kid.text.toString();
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("<").append(name);
			attrs.forEach((k, v) -> sb.append(' ').append(k).append("='").append(esc(v)).append('\''));
			if (kids.isEmpty() && text.length() == 0) return sb.append("/>").toString();
			sb.append('>').append(esc(text.toString()));
			for (El kid : kids) sb.append(kid);
			return sb.append("</").append(name).append('>').toString();
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static String bare(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	private static String user(String jid) {
		int at = bare(jid).indexOf('@');
		return at < 0 ? "" : bare(jid).substring(0, at);
	}

	private static String host(String jid) {
		return bare(jid).substring(bare(jid).indexOf('@') + 1);
	}

	private static String resource(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? "" : jid.substring(slash + 1);
	}
}
