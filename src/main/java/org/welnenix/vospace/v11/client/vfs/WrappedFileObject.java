/*
 * A Commons-VFS file object that runs each file operation overridden here through the
 * VosFileObject version first. When that call fails with a FileSystemException whose cause is a
 * PermissionException, it calls login() and, only if login returns true, repeats the same call
 * once with the same arguments. Any other failure, or a login that returns false, rethrows the
 * first exception unchanged. A failure in the repeated call is not caught, so each operation
 * performs at most one login and one retry. VosFileSystem.createFile builds objects of this class
 * for names that have no object attached, and the create hook returns this class too.
 */
package org.welnenix.vospace.v11.client.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.NameScope;
import org.apache.commons.vfs.RandomAccessContent;
import org.apache.commons.vfs.util.RandomAccessMode;
import org.welnenix.vospace.v11.client.exception.PermissionException;
import org.welnenix.vospace.v11.client.node.Node;

/**
 * A Commons-VFS FileObject that wraps the VosFileObject methods.
 * If an operation fails with a PermissionException, it logs in and retries the operation once.
 */
public class WrappedFileObject
extends VosFileObject
implements FileObject {

    /**
     * Protected constructor.
     *
     */
    protected WrappedFileObject(VosFileName filename, VosFileSystem filesystem) {
        // Used by VosFileSystem.createFile when the file name carries no object yet; no node is
        // passed in.
        super(filename, filesystem);
        }

    /**
     * Protected constructor.
     *
     */
    protected WrappedFileObject(VosFileName filename, VosFileSystem filesystem, Node node) {
        // Takes a node that is already known; the create hook below goes through this constructor.
        super(filename, filesystem, node);
        }

    /**
     * Create a new file object for a node.
     *
     */
    @Override
    protected WrappedFileObject create(VosFileName filename, VosFileSystem filesystem, Node node) {
        // Returning this subclass, not a plain VosFileObject, gives objects made through the hook
        // the same login-and-retry handling.
        return new WrappedFileObject(filename, filesystem, node);
        }

    /**
     * The try, check the cause, login, retry once, else rethrow sequence here is repeated by every
     * operation below; a change to the retry rule must be made in each of them.
     */
    @Override
    public boolean exists() throws FileSystemException {
        try {
            return super.exists();
            }
        catch (FileSystemException ouch) {
            // Only a PermissionException wrapped as the cause starts a login; a
            // FileSystemException with no cause or with any other cause goes to the rethrow at the
            // end.
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                // The boolean from login decides the path: true repeats the call, false rethrows
                // the permission failure as first raised.
                if (super.login()) {
                    // The retry sits outside the try, so a second PermissionException propagates
                    // to the caller instead of looping into another login.
                    return super.exists();
                    }
                else {
                    // The first exception is rethrown, not a new one, so the caller sees the
                    // original cause and message.
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Same retry rule for the type lookup; a permission failure while finding the type leads to
     * one login and one repeat.
     */
    @Override
    public FileType getType() throws FileSystemException {
        try {
            return super.getType();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    // The result of the repeated call is returned as is; nothing from the failed
                    // first attempt is kept.
                    return super.getType();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Hidden check, wrapped with the same single retry after a successful login.
     */
    @Override
    public boolean isHidden() throws FileSystemException {
        try {
            return super.isHidden();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.isHidden();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Readable check; a PermissionException cause here means the check itself failed, which is
     * distinct from the method returning false.
     */
    @Override
    public boolean isReadable() throws FileSystemException {
        try {
            return super.isReadable();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.isReadable();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Writeable check, handled like the readable check above.
     */
    @Override
    public boolean isWriteable() throws FileSystemException {
        try {
            return super.isWriteable();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.isWriteable();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Parent lookup with the same login and single retry.
     */
    @Override
    public FileObject getParent() throws FileSystemException {
        try {
            return super.getParent();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.getParent();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Child listing; a permission failure while listing leads to one login and a fresh listing.
     */
    @Override
    public FileObject[] getChildren() throws FileSystemException {
        try {
            return super.getChildren();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    // The array returned comes only from this second listing.
                    return super.getChildren();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Single child lookup; the same name is passed to the retry.
     */
    @Override
    public FileObject getChild(String name)
    throws FileSystemException {
        try {
            return super.getChild(name);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.getChild(name);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Name resolution within a scope; both name and scope are passed unchanged to the retry.
     */
    @Override
    public FileObject resolveFile(String name, NameScope scope)
    throws FileSystemException {
        try {
            return super.resolveFile(name, scope);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.resolveFile(name, scope);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Path resolution, retried once with the same path after a successful login.
     */
    @Override
    public FileObject resolveFile(String path) throws FileSystemException {
        try {
            return super.resolveFile(path);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.resolveFile(path);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Selective delete; the retry runs the whole selection again with the same selector.
     */
    @Override
    public int delete(FileSelector selector) throws FileSystemException {
        try {
            return super.delete(selector);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    // The count returned comes from this second call alone, so it does not include
                    // any files the first attempt removed before it failed.
                    return super.delete(selector);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }


    /**
     * File creation; being void, the method simply ends once the retry returns without error.
     */
    @Override
    public void createFile() throws FileSystemException {
        try {
            super.createFile();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    // The retry repeats the whole create, so it runs against whatever state the
                    // failed first attempt left.
                    super.createFile();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Folder creation, wrapped the same way as file creation above.
     */
    @Override
    public void createFolder() throws FileSystemException {
        try {
            super.createFolder();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    super.createFolder();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Copy into this file from another; the same source and selector are used for the retry.
     */
    @Override
    public void copyFrom(FileObject file, FileSelector selector)
    throws FileSystemException {
        try {
            super.copyFrom(file, selector);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    // The copy is restarted in full rather than resumed from where the first
                    // attempt stopped.
                    super.copyFrom(file, selector);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Move to another file, retried once after a successful login with the same target.
     */
    @Override
    public void moveTo(FileObject file) throws FileSystemException {
        try {
            super.moveTo(file);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    super.moveTo(file);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * The only protected operation wrapped here; same-file comparison gets the same single retry.
     */
    @Override
    protected boolean isSameFile(FileObject file) throws FileSystemException {
        try {
            return super.isSameFile(file);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.isSameFile(file);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * File search returning an array; the retry performs the full search again with the same
     * selector.
     */
    @Override
    public FileObject[] findFiles(FileSelector selector) throws FileSystemException {
        try {
            return super.findFiles(selector);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.findFiles(selector);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Content access; a permission failure here leads to one login before the content is requested
     * again.
     */
    @Override
    public FileContent getContent() throws FileSystemException {
        try {
            return super.getContent();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.getContent();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Refresh, retried once like the other void operations.
     */
    @Override
    public void refresh() throws FileSystemException {
        try {
            super.refresh();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    super.refresh();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Close is wrapped too, so a permission failure while closing leads to a login and a second
     * close.
     */
    @Override
    public void close() throws FileSystemException {
        try {
            super.close();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    super.close();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Input stream, opened again after a successful login; only the stream from the second call
     * reaches the caller.
     */
    @Override
    public InputStream getInputStream()
    throws FileSystemException {
        try {
            return super.getInputStream();
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.getInputStream();
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Random access content; the mode is passed unchanged to the retry.
     */
    @Override
    public RandomAccessContent getRandomAccessContent(RandomAccessMode mode)
    throws FileSystemException {
        try {
            return super.getRandomAccessContent(mode);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.getRandomAccessContent(mode);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Output stream; the append flag is passed unchanged, so the retry opens the stream with the
     * same append setting.
     */
    @Override
    public OutputStream getOutputStream(boolean append)
    throws FileSystemException {
        try {
            return super.getOutputStream(append);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    return super.getOutputStream(append);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    /**
     * Search that fills the caller's list; the list is not cleared here before the retry.
     */
    @Override
    public void findFiles(
        FileSelector selector,
        boolean depthwise,
        List selected)
    throws FileSystemException {
        try {
            super.findFiles(selector, depthwise, selected);
            }
        catch (FileSystemException ouch) {
            if ((null != ouch.getCause()) && (ouch.getCause() instanceof PermissionException)) {
                if (super.login()) {
                    // Any entries the failed first attempt added to selected stay in the list when
                    // this second search adds its own.
                    super.findFiles(selector, depthwise, selected);
                    }
                else {
                    throw ouch;
                    }
                }
            else {
                throw ouch;
                }
            }
        }

    }
