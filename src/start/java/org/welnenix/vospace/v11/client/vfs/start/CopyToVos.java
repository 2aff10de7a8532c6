/*
 * Wires one Commons-VFS manager with the vos provider and the local file provider, then drives an
 * upload through it: the vos URI is parsed into a VosFileName, and every call on the resulting
 * objects reaches the in-memory service through the provider. The account guard is built from the
 * user.name system property, and its login fails when that name is null or empty.
 */
package org.welnenix.vospace.v11.client.vfs.start;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.impl.DefaultFileSystemManager;
import org.apache.commons.vfs.provider.local.DefaultLocalFileProvider;
import org.welnenix.vospace.v11.client.vfs.VosFileProvider;
import org.welnenix.vospace.v11.stub.AccountGuard;
import org.welnenix.vospace.v11.stub.MemoryVoSpace;

/**
 * The host's part: registers the vos provider, with the service and sign-in stand-ins, and the
 * local file provider, then copies a local file into a vos:// folder, lists the folder and prints
 * the copy's content.
 * Usage: CopyToVos local-file
 *
 */
public class CopyToVos {

    public static void main(String[] args)
    throws Exception {
        DefaultFileSystemManager manager = new DefaultFileSystemManager();
        manager.addProvider(
            "vos",
            new VosFileProvider(
                new MemoryVoSpace(),
                new AccountGuard(System.getProperty("user.name"))
                )
            );
        manager.addProvider(
            "file",
            new DefaultLocalFileProvider()
            );
        manager.init();

        // Throws ArrayIndexOutOfBoundsException when no argument is given.
        FileObject local = manager.toFileObject(new File(args[0]));
        FileObject folder = manager.resolveFile(
            "vos://org.example!vospace/uploads"
            );
        FileObject copy = folder.resolveFile(
            local.getName().getBaseName()
            );
        // SELECT_SELF copies only the local file itself, none of its children.
        copy.copyFrom(local, Selectors.SELECT_SELF);

        System.out.println("Listing of " + folder.getName().getURI());
        for (FileObject child : folder.getChildren()) {
            // The in-memory service starts empty, so the folder lists only the copy, a file, whose
            // size is its byte count.
            System.out.println("  " + child.getName().getBaseName() + "  " + child.getType() + "  " + child.getContent().getSize() + " bytes");
            }
        System.out.println("Content of " + copy.getName().getURI());
        InputStream in = copy.getContent().getInputStream();
        System.out.write(in.readAllBytes());
        in.close();
        // Flushed because the copied bytes need not end with a newline.
        System.out.flush();
        manager.close();
        }
    }
