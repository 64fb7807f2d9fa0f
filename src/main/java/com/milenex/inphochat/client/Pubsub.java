/*
 * Wraps Smack publish-subscribe calls on the app's shared XMPP connection: creating, configuring
 * and deleting nodes, publishing items, subscribing and unsubscribing the active account, and
 * listing subscriptions or discovered nodes. Each method builds a new PubSubManager over the
 * current connection, looks up the node by id and sends one or a few synchronous requests.
 * XMPPException failures are caught and logged, not thrown, so callers get no result or, from the
 * two list methods, null. Methods that subscribe or unsubscribe read the active account's JID from
 * Cache, so an active account must be set first.
 */
package com.milenex.inphochat.client;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.model.ChannelPubSub;
import com.milenex.inphochat.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.ConfigurationEvent;
import org.jivesoftware.smackx.pubsub.ConfigureForm;
import org.jivesoftware.smackx.pubsub.FormType;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemDeleteEvent;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.Node;
import org.jivesoftware.smackx.pubsub.NodeExtension;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.SubscriptionsExtension;
import org.jivesoftware.smackx.pubsub.listener.ItemDeleteListener;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.jivesoftware.smackx.pubsub.listener.NodeConfigListener;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;
import org.jivesoftware.smackx.pubsub.packet.SyncPacketSend;
import org.jivesoftware.smackx.pubsub.provider.SubscriptionProvider;
import org.jivesoftware.smackx.pubsub.provider.SubscriptionsProvider;

/**
 * Eagerly created singleton. The connection holder is captured once, but getConnection() is called
 * again on every operation, so a connection that has since been replaced is still the one used.
 */
public class Pubsub {

    private final static Logger logger = LoggerFactory.getLogger(Pubsub.class);
    private final static Pubsub instance = new Pubsub();
    private final XMPPClientConnection clientConnection;

    private Pubsub() {
        this.clientConnection = XMPPClientConnection.getInstance();
    }

    public static Pubsub getInstance() {
        return instance;
    }

    /**
     * The node is created first and configured second, because the configuration form can only be
     * sent to a node that exists. createNode returns a leaf node.
     */
    public void createPubSub(String nodeName) {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "createPubSub");
            PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
            // createNode sends the create request and throws XMPPException on an error reply, for
            // example when a node with that name already exists. Configuration is then skipped and
            // the error is only logged.
            LeafNode myNode = mgr.createNode(nodeName);
            // FormType.submit marks the form as a filled-in submission rather than a request for
            // the blank configuration form.
            ConfigureForm form = new ConfigureForm(FormType.submit);

            // Open access lets any entity subscribe to the node and retrieve its items without
            // owner approval.
            form.setAccessModel(AccessModel.open);

            // Notifications carry no item payload. Subscribers learn that an item changed, not
            // what it contains.
            form.setDeliverPayloads(false);

            // Subscribers get a notification when items are retracted, which is what
            // ItemDeleteCoordinator listens for.
            form.setNotifyRetract(true);

            // Items are stored on the server, so later item fetches and deleteItem calls can find
            // them.
            form.setPersistentItems(true);

            // Open publishing lets any entity publish to the node, not only its owner.
            // sendBroadcast depends on this when it is called by non-owners.
            form.setPublishModel(PublishModel.open);

            // If this send fails, the node still exists with the server's default configuration,
            // and the exception is only logged.
            myNode.sendConfigurationForm(form);
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "error creating pubsub ", e);
        }

    }

    public void sendBroadcast(String node_name, String message) {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "sendBroadcast");
            PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
            // getNode runs a discovery request to tell leaf nodes from collection nodes. The path
            // must name a leaf node: the cast otherwise throws ClassCastException, which escapes
            // because only XMPPException is caught.
            LeafNode myNode = (LeafNode) mgr.getNode(node_name);
            // Item(String) uses the string as the item id and adds no payload. The message text is
            // therefore the item's id, and deletemessage removes an item by that same string.
            myNode.send(new Item(message));
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error sending broadcast ", e);

        }

    }


    public void unsubcribepubsub(String path) {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "getBlockStatusListUser");
            PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
            Node node = mgr.getNode(path);
            // The configuration listener is registered on the connection only for the duration of
            // the unsubscribe. The finally block removes it even when unsubscribe throws, so
            // listeners do not build up across calls.
            NodeConfigCoordinator configListener = new NodeConfigCoordinator();
            node.addConfigurationListener(configListener);
            try {
                node.unsubscribe(Cache.getActiveAccount().getJid());
            } finally {
                node.removeConfigurationListener(configListener);
            }
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error unsubcribe pubsub", e);
        }
    }

    public void unsubcribepubsubByOwner(String path,String jid,String subscriptionId) {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "unsubcribepubsubByOwner");
            PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
            Node node = mgr.getNode(path);
            node.addConfigurationListener(new NodeConfigCoordinator());
            // Removes the subscription of the given JID, chosen by subscriptionId. This is used to
            // drop a subscription that belongs to another entity, not to the active account.
            node.unsubscribe(jid,subscriptionId);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    public void subcribepubsub(String path) {
        LoggerUtils.getInstance().writeLogDebug(logger, "subcribepubsub");
        PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
        try {
            LeafNode node = (LeafNode) mgr.getNode(path);
            // Both listeners are added before the subscribe request so that events are handled
            // from the moment the subscription takes effect. They stay registered after the method
            // returns, which is how later notifications keep arriving.
            node.addItemEventListener(new ItemEventCoordinator<Item>());
            node.addItemDeleteListener(new ItemDeleteCoordinator<Item>());
            node.subscribe(Cache.getActiveAccount().getJid());
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error unsubcribe pubsubbyowner ", e);
        }
    }

    public void getmessage() {

        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "getmessage");
            PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
            LeafNode node = (LeafNode) mgr.getNode("testNode");
            node.getItems();


        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getting message from pubsub", e);
        }
    }

    /**
     * Re-attaches the publish and delete listeners without sending a subscribe. It is for a node
     * where the account's server-side subscription already exists, and only the node lookup goes
     * to the server.
     */
    public void rejoinPubSub(String path) {
        LoggerUtils.getInstance().writeLogDebug(logger, "rejoinPubSub");
        PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
        try {
            LeafNode node = (LeafNode) mgr.getNode(path);
            node.addItemEventListener(new ItemEventCoordinator<Item>());
            node.addItemDeleteListener(new ItemDeleteCoordinator<Item>());

        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error rejoining pubsub ", e);
        }
    }

    public void getSubcription(String path) {

        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "getSubcription");
            PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
            Node node = mgr.getNode(path);
            node.getSubscriptions();
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getsubcription pubsub ", e);
        }

    }

    public void getdiscover(String path) {

        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "getdiscover");
            PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
            Node node = mgr.getNode(path);
            node.discoverInfo();

        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error to getDiscover Pubsub ", e);
        }
    }

    /**
     * Lists the account's subscriptions across the whole service and wraps each subscription's JID
     * in a ChannelPubSub. It returns an empty list when there are none and null on error, so
     * callers must tell the two apart.
     */
    public List<ChannelPubSub> getJoinPubSub() {
        LoggerUtils.getInstance().writeLogDebug(logger, "getJoinPubSub");
        List<ChannelPubSub> channelPubSubList = new ArrayList<ChannelPubSub>();
        PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
        try {
            List<Subscription> subscriptions = mgr.getSubscriptions();
            for (Subscription subscription : subscriptions) {
                if (channelPubSubList != null) {
                    channelPubSubList.add(new ChannelPubSub(subscription.getJid()));
                }
            }
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error to getJoinPubsub", e);
            channelPubSubList = null;
        }

        return channelPubSubList;

    }

    public void removepubsub(String path) {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "removepubsub");
            PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
            // Deletes the node and its stored items on the server. An error reply, such as when
            // the caller lacks owner rights, is logged, not thrown.
            mgr.deleteNode(path);

        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Remove pubsub error", e);
        }

    }

    /**
     * Subscribes the active account before deleting, so the account stays subscribed afterwards.
     * The temporary delete listener is removed in finally whether or not the delete succeeds.
     */
    public void deletemessage(String path, String message) {
        LoggerUtils.getInstance().writeLogDebug(logger, "deletemessage");
        PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
        try {
            LeafNode node = (LeafNode) mgr.getNode(path);
            ItemDeleteCoordinator<Item> deleteListener = new ItemDeleteCoordinator<Item>();
            node.addItemDeleteListener(deleteListener);
            try {
                node.subscribe(Cache.getActiveAccount().getJid());
                node.deleteItem(message);
            } finally {
                node.removeItemDeleteListener(deleteListener);
            }
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "error deleting message Pubsub", e);
        }
    }

    public void getSubcriptionsChannel(String path) {

        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "getSubcriptionsChannel");
            PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
            Node node = mgr.getNode(path);
            // Registers parsers for the owner-namespace subscription elements so that the reply
            // below is parsed into a SubscriptionsExtension. Each call registers them again,
            // replacing the earlier providers for the same element and namespace.
            ProviderManager pm = ProviderManager.getInstance();
            pm.addExtensionProvider("subscription", PubSubNamespace.OWNER.getXmlns(), new SubscriptionProvider());
            pm.addExtensionProvider("subscriptions", "http://jabber.org/protocol/pubsub#owner", new SubscriptionsProvider());
            // A hand-built owner-namespace IQ get asking for every subscription on this node.
            // Owner requests list all subscribers, whereas the manager's own call lists only the
            // caller's.
            PubSub request = new PubSub();
            request.setTo("pubsub.xmpp-host.example");
            request.setType(IQ.Type.GET);
            request.setPubSubNamespace(PubSubNamespace.OWNER);
            request.addExtension(new NodeExtension(PubSubElementType.SUBSCRIPTIONS, node.getId()));
            // getReply blocks until the matching reply arrives and throws XMPPException on an
            // error reply or a timeout. The catch below handles both.
            PubSub reply = (PubSub) SyncPacketSend.getReply(clientConnection.getConnection(), request);
            SubscriptionsExtension subElem = (SubscriptionsExtension) reply.getExtension(PubSubElementType.SUBSCRIPTIONS);
            subElem.getSubscriptions();

        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "error getsubcriptionChannel ", e);
        }


    }

    /**
     * Collects the name of each node found by discovery into a ChannelPubSub. Discovery items may
     * carry no name, in which case the entry holds null.
     */
    public List<ChannelPubSub> getAllChannel(String path) {
        List<ChannelPubSub> channelPubSubList;
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "getAllChannel");
            PubSubManager mgr = new PubSubManager(clientConnection.getConnection());
            DiscoverItems items = mgr.discoverNodes("");
            Iterator<DiscoverItems.Item> itemIterator = items.getItems();
            // The list is created inside the try, so any failure returns null rather than a partly
            // filled list.
            channelPubSubList = new ArrayList<ChannelPubSub>();
            while (itemIterator.hasNext()) {
                DiscoverItems.Item item = itemIterator.next();

                channelPubSubList.add(new ChannelPubSub(item.getName()));
            }

        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "getAll ChannelPubSub Error Pubsub", e);
            channelPubSubList = null;
        }

        return channelPubSubList;
    }



    /**
     * Handles publish notifications for subscribed or rejoined nodes. A new instance is created
     * for each such call and stays registered on the connection.
     */
    private class ItemEventCoordinator<Item> implements ItemEventListener {

        @Override
        public void handlePublishedItems(ItemPublishEvent itemPublishEvent) {
            itemPublishEvent.getItems();
        }
    }

    private class ItemDeleteCoordinator<Item> implements ItemDeleteListener {


        @Override
        public void handleDeletedItems(ItemDeleteEvent itemDeleteEvent) {

        }

        @Override
        public void handlePurge() {

        }
    }

    private class NodeConfigCoordinator implements NodeConfigListener {
        @Override
        public void handleNodeConfiguration(ConfigurationEvent config) {

        }
    }
}
