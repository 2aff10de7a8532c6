package org.welnenix.vospace.v11.client.vfs;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemConfigBuilder;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs.provider.GenericFileName;
import org.apache.commons.vfs.provider.HostFileNameParser;
import org.welnenix.vospace.v11.client.security.SecurityGuardResolver;
import org.welnenix.vospace.v11.client.system.SystemDelegateResolver;

/**
 * The Commons-VFS file provider for vos:// URIs.
 * Registered by the application, with the SystemDelegateResolver and SecurityGuardResolver to use.
 *
 */
public class VosFileProvider
extends AbstractOriginatingFileProvider {

    /**
     * Commons logging.
     *
     */
    protected static Log log = LogFactory.getLog(
        VosFileProvider.class
        );

    /**
     * The capabilities of our file systems, what VosFileObject does.
     *
     */
    public static final Collection<Capability> capabilities = Collections.unmodifiableCollection(
        Arrays.asList(
            Capability.GET_TYPE,
            Capability.LIST_CHILDREN,
            Capability.READ_CONTENT,
            Capability.WRITE_CONTENT,
            Capability.APPEND_CONTENT,
            Capability.CREATE,
            Capability.DELETE,
            Capability.RENAME,
            Capability.URI
            )
        );

    /**
     * Parser for the scheme, authority and path of a URI.
     *
     */
    private final HostFileNameParser parser = new HostFileNameParser(-1);

    /**
     * The resolver used to find the delegate used to access the grid.
     *
     */
    private final SystemDelegateResolver resolver;

    /**
     * The SecurityGuard used to access the grid.
     *
     */
    private final SecurityGuardResolver security;

    /**
     * Public constructor.
     * @param resolver The resolver used to find the delegate used to access the grid.
     * @param security The SecurityGuard used to access the grid.
     *
     */
    public VosFileProvider(SystemDelegateResolver resolver, SecurityGuardResolver security) {
        // Every file system this provider creates shares this one resolver and this one guard.
        log.debug("VosFileProvider(SystemDelegateResolver, SecurityGuardResolver)");
        this.resolver = resolver;
        this.security = security;
        }

    /**
     * Create a file system for a root name.
     *
     */
    @Override
    protected FileSystem doCreateFileSystem(FileName root, FileSystemOptions options) {
        log.debug("VosFileProvider.doCreateFileSystem(FileName, FileSystemOptions)");
        log.debug("  FileName ["+root+"]");
        // Each new file system resolves its own delegate from the shared resolver.
        return new VosFileSystem(
            root,
            options,
            this.resolver,
            this.security
            );
        }

    /**
     * Parse a vos:// URI into a VosFileName.
     *
     */
    @Override
    public FileName parseUri(FileName base, String uri)
    throws FileSystemException {
        GenericFileName name = (GenericFileName) this.parser.parseUri(
            getContext(),
            base,
            uri
            );
        // Only scheme, host, path and type are kept. A port or user info in the URI is not carried
        // into the VosFileName.
        return new VosFileName(
            name.getScheme(),
            name.getHostName(),
            name.getPath(),
            name.getType()
            );
        }

    /**
     * Get our config builder.
     *
     */
    @Override
    public FileSystemConfigBuilder getConfigBuilder() {
        return VosFileSystemConfigBuilder.instance();
        }

    /**
     * Get our capabilities.
     *
     */
    public Collection getCapabilities() {
        // The same unmodifiable list that each VosFileSystem adds in addCapabilities, so callers
        // cannot change it.
        return capabilities;
        }

    }
