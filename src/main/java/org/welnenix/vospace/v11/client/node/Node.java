package org.welnenix.vospace.v11.client.node;

import java.net.URI;

/**
 * What the VOSpace service says of one node.
 *
 */
public class Node {

    /**
     * The node URI.
     *
     */
    private final URI uri;

    /**
     * True for a container node, false for a data node.
     *
     */
    private final boolean container;

    /**
     * The length of the data, in bytes.
     *
     */
    private final long length;

    /**
     * Public constructor.
     * @param uri The node URI.
     * @param container True for a container node.
     * @param length The length of the data, in bytes.
     *
     */
    public Node(URI uri, boolean container, long length) {
        // All fields are final, so a Node is a fixed record of what the service said at one call.
        // It does not follow later changes to the node.
        this.uri = uri;
        this.container = container;
        this.length = length;
        }

    /**
     * Get the node URI.
     *
     */
    public URI uri() {
        return this.uri;
        }

    /**
     * Check if this is a container node.
     *
     */
    public boolean isContainer() {
        return this.container;
        }

    /**
     * Get the length of the data, in bytes.
     *
     */
    public long length() {
        return this.length;
        }

    }
