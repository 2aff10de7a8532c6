/*
 * Keeps a tree of nodes in memory, each container's children in a TreeMap, so listings come back
 * sorted by name. Each delegate refuses calls unless its guard is an AccountGuard that has logged
 * in; any other guard is always refused. Written bytes reach the tree only when the stream is
 * closed, and deleting or moving a container takes its whole subtree with it.
 */
package org.welnenix.vospace.v11.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.TreeMap;

import org.welnenix.vospace.v11.client.exception.PermissionException;
import org.welnenix.vospace.v11.client.node.Node;
import org.welnenix.vospace.v11.client.security.SecurityGuardResolver;
import org.welnenix.vospace.v11.client.system.SystemDelegate;
import org.welnenix.vospace.v11.client.system.SystemDelegateResolver;

/**
 * Stand-in for the VOSpace 1.1 service, which can't be had here.
 * Holds a tree of nodes in memory, under one root container; data nodes hold their bytes.
 * A delegate refuses every call with PermissionException until its AccountGuard has logged in.
 *
 */
public class MemoryVoSpace
implements SystemDelegateResolver {

    /**
     * A node in the tree: a container has children, a data node has bytes.
     *
     */
    private static class Entry {
        Map<String, Entry> children;
        byte[] data;
        }

    /**
     * The root container.
     *
     */
    private final Entry root = container();

    private static Entry container() {
        Entry entry = new Entry();
        entry.children = new TreeMap<String, Entry>();
        return entry;
        }

    public SystemDelegate resolve(SecurityGuardResolver security) {
        return new Delegate(security);
        }

    /**
     * A delegate acting for one security guard.
     *
     */
    private class Delegate
    implements SystemDelegate {

        private final SecurityGuardResolver security;

        Delegate(SecurityGuardResolver security) {
            this.security = security;
            }

        /**
         * Refuse the call unless our guard has logged in.
         *
         */
        private void check()
        throws PermissionException {
            if (!(security instanceof AccountGuard) || !((AccountGuard) security).loggedIn()) {
                throw new PermissionException("Not logged in");
                }
            }

        private String[] path(URI uri) {
            String path = uri.getPath().replaceAll("^/+|/+$", "");
            return path.isEmpty() ? new String[0] : path.split("/+");
            }

        private String last(URI uri) {
            String[] path = path(uri);
            return path[path.length - 1];
            }

        /**
         * Walk the first steps of a path, or null if a node on the way isn't there.
         *
         */
        private Entry walk(String[] path, int steps) {
            Entry entry = root;
            for (int i = 0 ; (null != entry) && (i < steps) ; i++) {
                entry = (null == entry.children) ? null : entry.children.get(path[i]);
                }
            return entry;
            }

        /**
         * Find a node, or null if there is none.
         *
         */
        private Entry find(URI uri) {
            String[] path = path(uri);
            return walk(path, path.length);
            }

        /**
         * Find the container of a node, refusing a node whose parent isn't there.
         *
         */
        private Map<String, Entry> parent(URI uri)
        throws IOException {
            String[] path = path(uri);
            if (path.length == 0) {
                throw new IOException("The root has no parent");
                }
            Entry entry = walk(path, path.length - 1);
            if ((null == entry) || (null == entry.children)) {
                throw new FileNotFoundException("No container for [" + uri + "]");
                }
            return entry.children;
            }

        private Node node(URI uri, Entry entry) {
            return new Node(
                uri,
                (null != entry.children),
                (null == entry.data) ? 0 : entry.data.length
                );
            }

        public Node getNode(URI uri)
        throws PermissionException {
            check();
            Entry entry = find(uri);
            return (null == entry) ? null : node(uri, entry);
            }

        public Node[] listNodes(URI uri)
        throws PermissionException, IOException {
            check();
            Entry entry = find(uri);
            if ((null == entry) || (null == entry.children)) {
                throw new FileNotFoundException("No container [" + uri + "]");
                }
            String base = uri.getPath().replaceAll("/+$", "");
            Node[] nodes = new Node[entry.children.size()];
            int i = 0;
            for (Map.Entry<String, Entry> child : entry.children.entrySet()) {
                try {
                    URI childuri = new URI(uri.getScheme(), uri.getAuthority(), base + "/" + child.getKey(), null, null);
                    nodes[i++] = node(childuri, child.getValue());
                    }
                catch (URISyntaxException ouch) {
                    throw new IOException(ouch);
                    }
                }
            return nodes;
            }

        public void createContainer(URI uri)
        throws PermissionException, IOException {
            check();
            if (null != parent(uri).putIfAbsent(last(uri), container())) {
                throw new IOException("Node exists [" + uri + "]");
                }
            }

        public InputStream read(URI uri)
        throws PermissionException, IOException {
            check();
            Entry entry = find(uri);
            if ((null == entry) || (null == entry.data)) {
                throw new FileNotFoundException("No data node [" + uri + "]");
                }
            return new ByteArrayInputStream(entry.data);
            }

        public OutputStream write(URI uri, final boolean append)
        throws PermissionException, IOException {
            check();
            final Map<String, Entry> parent = parent(uri);
            final String name = last(uri);
            Entry existing = parent.get(name);
            if ((null != existing) && (null != existing.children)) {
                throw new IOException("Node is a container [" + uri + "]");
                }
            // The bytes are stored when the stream is closed.
            return new ByteArrayOutputStream() {
                @Override
                public void close() {
                    Entry entry = parent.get(name);
                    if (null == entry) {
                        entry = new Entry();
                        parent.put(name, entry);
                        }
                    if (append && (null != entry.data)) {
                        ByteArrayOutputStream joined = new ByteArrayOutputStream();
                        joined.write(entry.data, 0, entry.data.length);
                        joined.write(buf, 0, count);
                        entry.data = joined.toByteArray();
                        }
                    else {
                        entry.data = toByteArray();
                        }
                    }
                };
            }

        public void deleteNode(URI uri)
        throws PermissionException, IOException {
            check();
            if (null == parent(uri).remove(last(uri))) {
                throw new FileNotFoundException("No node [" + uri + "]");
                }
            }

        public void moveNode(URI source, URI target)
        throws PermissionException, IOException {
            check();
            Map<String, Entry> from = parent(source);
            Map<String, Entry> into = parent(target);
            Entry entry = from.remove(last(source));
            if (null == entry) {
                throw new FileNotFoundException("No node [" + source + "]");
                }
            into.put(last(target), entry);
            }
        }
    }
