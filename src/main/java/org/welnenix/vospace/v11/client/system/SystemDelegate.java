package org.welnenix.vospace.v11.client.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.welnenix.vospace.v11.client.exception.PermissionException;
import org.welnenix.vospace.v11.client.node.Node;

/**
 * The calls to the VOSpace service.
 *
 */
public interface SystemDelegate {

    /**
     * Get a node.
     * @param uri The node URI.
     * @return The node, or null if there is none.
     *
     */
    public Node getNode(URI uri)
    throws PermissionException, IOException;

    /**
     * List the nodes in a container.
     * @param uri The container URI.
     *
     */
    public Node[] listNodes(URI uri)
    throws PermissionException, IOException;

    /**
     * Create a container node.
     * @param uri The container URI.
     *
     */
    public void createContainer(URI uri)
    throws PermissionException, IOException;

    /**
     * Read the data of a data node.
     * @param uri The node URI.
     *
     */
    public InputStream read(URI uri)
    throws PermissionException, IOException;

    /**
     * Write the data of a data node, creating the node if there is none.
     * @param uri The node URI.
     * @param append True to add to the existing data, false to replace it.
     *
     */
    public OutputStream write(URI uri, boolean append)
    throws PermissionException, IOException;

    /**
     * Delete a node and all its contents.
     * @param uri The node URI.
     *
     */
    public void deleteNode(URI uri)
    throws PermissionException, IOException;

    /**
     * Move a node.
     * @param source The node URI.
     * @param target The new node URI.
     *
     */
    public void moveNode(URI source, URI target)
    throws PermissionException, IOException;

    }
