package org.welnenix.vospace.v11.client.vfs;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.events.AbstractFileChangeEvent;
import org.apache.commons.vfs.events.ChangedEvent;
import org.apache.commons.vfs.events.CreateEvent;
import org.apache.commons.vfs.events.DeleteEvent;
import org.apache.commons.vfs.provider.AbstractFileSystem;
import org.welnenix.vospace.v11.client.security.SecurityGuardResolver;
import org.welnenix.vospace.v11.client.system.SystemDelegate;
import org.welnenix.vospace.v11.client.system.SystemDelegateResolver;

/**
 * The Commons-VFS file system.
 * References to the SystemDelegate implementation and SecurityGuardResolver.
 * Simply builds on AbstractFileSystem.
 *
 */
public class VosFileSystem
extends AbstractFileSystem
implements FileSystem {

    /**
     * Commons logging.
     *
     */
    protected static Log log = LogFactory.getLog(
        VosFileSystem.class
        );

    /**
     * The MySpace System interface.
     *
     */
    private SystemDelegate delegate;

    /**
     * Our reference to the MySpace Security interface.
     *
     */
    private SecurityGuardResolver security;

    /**
     * Protected constructor.
     * @param root The name for this file system.
     * @param options The options for this filesystem.
     * @param resolver The resolver used to find the delegate used to access the grid.
     * @param security The SecurityGuard used to access the grid.
     *
     */
    protected VosFileSystem(FileName root, FileSystemOptions options, SystemDelegateResolver resolver, SecurityGuardResolver security) {
        // The delegate is resolved once, with the same security resolver that is kept, so this
        // file system uses one delegate for its whole life.
        this(root, options, resolver.resolve(security), security);
        }

    /**
     * Protected constructor.
     * @param root The name for this file system.
     * @param options The options for this filesystem.
     * @param delegate The delegate used to access the grid.
     * @param security The SecurityGuard used to access the grid.
     *
     */
    protected VosFileSystem(FileName root, FileSystemOptions options, SystemDelegate delegate, SecurityGuardResolver security) {
        // A null parent layer means this file system sits directly on the VOSpace service, not on
        // top of another file.
        super(root, null, options);
        log.debug("VosFileSystem(FileName, FileObject, FileSystemOptions, SystemDelegate)");
        log.debug("  FileName ["+root+"]");

        //
        // Remember our initialization parameters.
        this.delegate = delegate;
        this.security = security;
        }

    /**
     * Get the system interface.
     *
     */ 
    public SystemDelegate delegate() {
        return this.delegate;
        }

    /**
     * Get the security interface.
     *
     */ 
    public SecurityGuardResolver security() {
        return this.security;
        }

    /**
     * Hook to add capabilities for this filesystem.
     * @param capabilities Our capabilities.
     *
     */
    protected void addCapabilities(Collection capabilities) {
        log.debug("VosFileSystem.addCapabilities(Collection)");
        // Every instance reports the one shared capability set held by VosFileProvider.
        capabilities.addAll(VosFileProvider.capabilities);
        }

    /**
     * Create a new file object.
     * @param filename The name of the file.
     *
     */
    @Override
    protected VosFileObject createFile(FileName filename)
    throws Exception {
        log.debug("VosFileSystem.createFile(FileName)");
        log.debug("  FileName ["+filename+"]");

        //
        // Check the type of the filename.
        if (filename instanceof VosFileName) {

            //
            // Try getting the associated file.
            VosFileObject object = ((VosFileName)filename).object();
            // A name already bound to a file object reuses it. Only an unbound name gets a new
            // WrappedFileObject, which retries operations after a login.
            if (null == object) {

                //
                // If there is no file object, create one.
                object = new WrappedFileObject(
                    (VosFileName) filename,
                    this
                    );
                }
            return object;
            }
        else {
            log.error("File name is not a VOSpace name");
            log.error("  FileName ["+filename+"]");
            // Any other FileName type is refused, because the file objects are built from a
            // VosFileName.
            throw new IllegalArgumentException(
                "File name is not a VOSpace name ["+filename+"]"
                );
            }
        }

    /**
     * A map of filenames to listener sets.
     * Used to store the file changed listeners.
     *
     */
    private Map<FileName, Set<FileListener>> listenermap = new HashMap<FileName, Set<FileListener>>();

    /**
     * Add a file listener.
     *
     */
    public void addListener(FileObject file, FileListener listener) {
        log.debug("VosFileSystem.addListener(FileObject, FileListener)");
        log.debug("  FileObject ["+file.getName()+"]");
        log.debug("  Listener   ["+listener+"]");

        FileName filename = file.getName();
        // The HashMap and its HashSets are not thread-safe themselves, so every read and write of
        // them holds this lock.
        synchronized (this.listenermap) {
            Set<FileListener> listenerset = this.listenermap.get(filename); 
            // The first listener for a name creates its set. Adding the same listener twice keeps
            // a single entry.
            if (null == listenerset) {
                listenerset = new HashSet<FileListener>();
                this.listenermap.put(filename, listenerset);
                }
            listenerset.add(
                listener
                );
            }
        }

    /**
     * Remove a file listener.
     *
     */
    public void removeListener(FileObject file, FileListener listener) {
        log.debug("VosFileSystem.removeListener(FileObject, FileListener)");
        log.debug("  FileObject ["+file.getName()+"]");
        log.debug("  Listener   ["+listener+"]");

        FileName filename = file.getName();
        synchronized (this.listenermap) {
            Set<FileListener> listenerset = this.listenermap.get(filename); 
            // Removing from a name with no listeners, or removing a listener that was never added,
            // does nothing. An emptied set stays in the map.
            if (null != listenerset) {
                listenerset.remove(
                    listener
                    );
                }
            }
        }

    /**
     * Fire a 'file created' event.
     *
     */
    public void fireFileCreated(FileObject file) {
        // Only listeners registered under this file's name are told.
        fireEvent(
            new CreateEvent(
                file
                )
            );
        }
    
    /**
     * Fire a 'file deleted' event.
     *
     */
    public void fireFileDeleted(FileObject file) {
        fireEvent(
            new DeleteEvent(
                file
                )
            );
        }
    
    /**
     * Fire a 'file changed' event.
     *
     */
    public void fireFileChanged(FileObject file) {
        fireEvent(
            new ChangedEvent(
                file
                )
            );
        }

    /**
     * Fire a change event.
     * This sends a notification to any listeners registered for the file name of the changed file.
     * This means that if the same file (as determined by the filename) is NOT represented by the same VosFileObject instance,
     * then the listeners will still be notified.
     *
     */
    protected void fireEvent(AbstractFileChangeEvent event) {
        log.debug("VosFileSystem.fireEvent(AbstractFileChangeEvent)");
        log.debug("  Event ["+event+"]");
        FileObject file = event.getFile();
        Set<FileListener> listenerset = null;
        synchronized (this.listenermap) {
            // Listeners are keyed by name, not by object. Two file objects for the same name share
            // the same listeners.
            listenerset = this.listenermap.get(
                file.getName()
                );
            }
        if (null != listenerset) {
            // Listeners are notified from a copy, taken under the lock, so one that adds or removes
            // listeners while handling the event does not disturb this loop.
            FileListener[] array;
            synchronized (this.listenermap) {
                array = listenerset.toArray(
                    new FileListener[listenerset.size()]
                    );
                }
            for (FileListener listener : array) {
                // A listener that throws is logged and skipped. The remaining listeners still get
                // the event, and no exception reaches the caller.
                try {
                    event.notify(
                        listener
                        );                    
                    }
                catch (Exception ouch) {
                    log.warn(
                        "Exception when notifying FileObject listener [" + file.getName() + "][" + ouch + "]"
                        );
                    }
                }
            }
        }

    }
