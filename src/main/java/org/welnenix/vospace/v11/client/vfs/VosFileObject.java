package org.welnenix.vospace.v11.client.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.NameScope;
import org.apache.commons.vfs.provider.AbstractFileObject;
import org.welnenix.vospace.v11.client.node.Node;
import org.welnenix.vospace.v11.client.system.SystemDelegate;

/**
 * The Commons-VFS file object for a VOSpace node.
 * Does the AbstractFileObject work through the file system's SystemDelegate.
 * What the delegate throws is thrown on unchanged, and Commons-VFS wraps it in a FileSystemException.
 *
 */
public class VosFileObject
extends AbstractFileObject
implements FileObject {

    /**
     * Commons logging.
     *
     */
    protected static Log log = LogFactory.getLog(
        VosFileObject.class
        );

    /**
     * Our file system.
     *
     */
    private final VosFileSystem filesystem;

    /**
     * Our node, fetched when we attach, or null if there is none.
     *
     */
    private Node node;

    /**
     * Protected constructor.
     *
     */
    protected VosFileObject(VosFileName filename, VosFileSystem filesystem) {
        super(filename, filesystem);
        this.filesystem = filesystem;
        }

    /**
     * Protected constructor, for a node the service has already described.
     * Binds this object to its name.
     *
     */
    protected VosFileObject(VosFileName filename, VosFileSystem filesystem, Node node) {
        this(filename, filesystem);
        this.node = node;
        // Binding lets VosFileSystem.createFile hand out this object, with its node, for the name
        // instead of making a new one.
        filename.bind(this);
        }

    /**
     * Create a new file object for a node.
     *
     */
    protected VosFileObject create(VosFileName filename, VosFileSystem filesystem, Node node) {
        // Children from a listing are made through this, so overriding it changes the type of
        // those children.
        return new VosFileObject(filename, filesystem, node);
        }

    /**
     * Log in to the service, and detach so that the next try reads the service afresh.
     * @return true if the login worked.
     *
     */
    protected boolean login()
    throws FileSystemException {
        log.debug("VosFileObject.login()");
        if (this.filesystem.security().login()) {
            // Detaching drops the cached node, so nothing fetched before the login is reused.
            super.refresh();
            return true;
            }
        // On a failed login nothing is detached, and the caller gets false.
        return false;
        }

    /**
     * Get our delegate.
     *
     */
    private SystemDelegate delegate() {
        return this.filesystem.delegate();
        }

    /**
     * Get the node URI for a file name.
     *
     */
    private static URI uri(FileName name)
    throws URISyntaxException, FileSystemException {
        URI root = new URI(
            name.getRootURI()
            );
        // The path is decoded first because this URI constructor quotes it again. A space in the
        // name then stays one %20 rather than becoming %2520.
        return new URI(
            root.getScheme(),
            root.getAuthority(),
            name.getPathDecoded(),
            null,
            null
            );
        }

    @Override
    protected void doAttach()
    throws Exception {
        // A node given at construction, from a listing, is used without another service call.
        // After a detach the node is fetched again.
        if (null == this.node) {
            this.node = delegate().getNode(
                uri(getName())
                );
            }
        }

    @Override
    protected void doDetach() {
        // Clearing the node makes the next attach ask the service afresh.
        this.node = null;
        }

    @Override
    protected FileType doGetType() {
        if (null == this.node) {
            // A null node means getNode found none, so the file does not exist yet.
            return FileType.IMAGINARY;
            }
        else if (this.node.isContainer()) {
            return FileType.FOLDER;
            }
        else {
            return FileType.FILE;
            }
        }

    /**
     * Get the base name of a node.
     *
     */
    private static String name(Node node) {
        // The raw path keeps its escapes, so /data/my%20file gives my%20file.
        String path = node.uri().getRawPath();
        return path.substring(
            path.lastIndexOf('/') + 1
            );
        }

    @Override
    protected String[] doListChildren()
    throws Exception {
        // Only names are returned. The nodes are not kept, so each child fetches its own node when
        // it attaches.
        Node[] nodes = delegate().listNodes(
            uri(getName())
            );
        String[] names = new String[nodes.length];
        for (int i = 0 ; i < nodes.length ; i++) {
            names[i] = name(nodes[i]);
            }
        return names;
        }

    @Override
    protected FileObject[] doListChildrenResolved()
    throws Exception {
        Node[] nodes = delegate().listNodes(
            uri(getName())
            );
        FileObject[] children = new FileObject[nodes.length];
        for (int i = 0 ; i < nodes.length ; i++) {
            VosFileName childname = (VosFileName) this.filesystem.getFileSystemManager().resolveName(
                getName(),
                name(nodes[i]),
                NameScope.CHILD
                );
            // The new object binds itself to the name, so the file system hands it out, unless
            // it already holds an object for that name.
            create(
                childname,
                this.filesystem,
                nodes[i]
                );
            children[i] = this.filesystem.resolveFile(
                childname
                );
            }
        return children;
        }

    @Override
    protected long doGetContentSize()
    throws Exception {
        // Asks the service each time rather than using the attached node, so the size follows
        // writes made since the attach.
        return delegate().getNode(
            uri(getName())
            ).length();
        }

    @Override
    protected InputStream doGetInputStream()
    throws Exception {
        return delegate().read(
            uri(getName())
            );
        }

    @Override
    protected OutputStream doGetOutputStream(boolean append)
    throws Exception {
        // True adds to the existing data and false replaces it. The content test checks both.
        return delegate().write(
            uri(getName()),
            append
            );
        }

    @Override
    protected void doCreateFolder()
    throws Exception {
        delegate().createContainer(
            uri(getName())
            );
        }

    @Override
    protected void doDelete()
    throws Exception {
        delegate().deleteNode(
            uri(getName())
            );
        }

    @Override
    protected void doRename(FileObject target)
    throws Exception {
        // The target's own root URI gives the scheme and authority of the new URI.
        delegate().moveNode(
            uri(getName()),
            uri(target.getName())
            );
        }

    }
