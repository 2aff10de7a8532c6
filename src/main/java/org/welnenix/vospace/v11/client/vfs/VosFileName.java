package org.welnenix.vospace.v11.client.vfs;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.AbstractFileName;

/**
 * The Commons-VFS file name for a VOSpace node, vos://authority/path.
 * Holds the VosFileObject bound to it, if any.
 *
 */
public class VosFileName
extends AbstractFileName
implements FileName {

    /**
     * The VOSpace authority, for example 'org.example!vospace'.
     *
     */
    private final String authority;

    /**
     * The file object bound to this name.
     *
     */
    private VosFileObject object;

    /**
     * Public constructor.
     * @param scheme The URI scheme.
     * @param authority The VOSpace authority.
     * @param path The absolute path.
     * @param type The file type.
     *
     */
    public VosFileName(String scheme, String authority, String path, FileType type) {
        super(scheme, path, type);
        this.authority = authority;
        }

    /**
     * Get the file object bound to this name.
     * @return The file object, or null if none is bound.
     *
     */
    public VosFileObject object() {
        return this.object;
        }

    /**
     * Bind a file object to this name.
     *
     */
    protected void bind(VosFileObject object) {
        // The three-argument VosFileObject constructor binds here. Names from createName or
        // parseUri start unbound.
        this.object = object;
        }

    /**
     * Create a name for another path on the same service.
     *
     */
    @Override
    public FileName createName(String path, FileType type) {
        return new VosFileName(
            getScheme(),
            this.authority,
            path,
            type
            );
        }

    /**
     * Append the root URI, scheme and authority.
     *
     */
    @Override
    protected void appendRootUri(StringBuffer buffer, boolean addPassword) {
        // addPassword has no effect, because a vos root URI holds no user info.
        buffer.append(getScheme());
        buffer.append("://");
        buffer.append(this.authority);
        }

    }
