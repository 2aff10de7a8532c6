package org.welnenix.vospace.v11.client.vfs;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileSystemConfigBuilder;

/**
 * The Commons-VFS file system config builder.
 *
 */
public class VosFileSystemConfigBuilder
extends FileSystemConfigBuilder {

    /**
     * Commons logging.
     *
     */
    protected static Log log = LogFactory.getLog(
        VosFileSystemConfigBuilder.class
        );

    /**
     * Singleton instance.
     */
    private static final VosFileSystemConfigBuilder instance = new VosFileSystemConfigBuilder();

    /**
     * Get our singleton instance.
     *
     */
    public static VosFileSystemConfigBuilder instance() {
        log.debug("VosFileSystemConfigBuilder.instance()");
        // All callers share the one instance created when the class loads.
        return instance;
        }

    /**
     * Private constructor.
     * Prevent instantiation.
     *
     */
    private VosFileSystemConfigBuilder() {
        log.debug("VosFileSystemConfigBuilder()");
        }

    /**
     * Implementation of the 'getConfigClass' method.
     *
     */
    protected Class getConfigClass() {
        log.debug("VosFileSystemConfigBuilder.getConfigClass()");
        // The options this builder puts into a FileSystemOptions are grouped under VosFileSystem.
        return VosFileSystem.class;
        }

    }
