/*
 * Runs the vos provider end to end through a DefaultFileSystemManager backed by the in-memory
 * service and an account guard that counts its logins. Each test gets its manager lazily from
 * vos(), which builds one for account "alice" on first use unless the test has already called
 * manager itself, and close() shuts that manager after the test. The tests cover types before and
 * after creation, navigation, content, copy, move and delete, listeners, login after a refused
 * call, and reuse of bound objects.
 */
package org.welnenix.vospace.v11.client.vfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileDepthSelector;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.impl.DefaultFileSystemManager;
import org.apache.commons.vfs.provider.local.DefaultLocalFileProvider;
import org.junit.After;
import org.junit.Test;
import org.welnenix.vospace.v11.client.exception.PermissionException;
import org.welnenix.vospace.v11.stub.AccountGuard;
import org.welnenix.vospace.v11.stub.MemoryVoSpace;

public class VosFileProviderTest {

    private static final String ROOT = "vos://org.example!vospace";

    private DefaultFileSystemManager manager;

    /**
     * JUnit 4 makes a new instance for each test, so the count starts at zero in every test.
     */
    private int logins;

    /** A manager wired as an application does, with the stand-ins; nothing is logged in yet. */
    private DefaultFileSystemManager manager(String account) throws FileSystemException {
        // Kept in the field so that vos() reuses it and close() shuts it down.
        manager = new DefaultFileSystemManager();
        // The subclass is still an AccountGuard, so the in-memory service accepts it once login
        // has worked; each call is counted before the real login runs.
        manager.addProvider("vos", new VosFileProvider(new MemoryVoSpace(), new AccountGuard(account) {
            public boolean login() {
                logins++;
                return super.login();
            }
        }));
        manager.addProvider("file", new DefaultLocalFileProvider());
        manager.init();
        return manager;
    }

    private FileObject vos(String path) throws FileSystemException {
        // A test that needs another account calls manager first; otherwise the first call builds
        // the manager for "alice".
        return (manager != null ? manager : manager("alice")).resolveFile(ROOT + path);
    }

    private static void write(FileObject file, String text, boolean append) throws Exception {
        // The in-memory service stores the bytes only when the stream is closed, so close must run
        // before the content is read back.
        OutputStream out = file.getContent().getOutputStream(append);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private static String read(FileObject file) throws Exception {
        try (InputStream in = file.getContent().getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String[] names(FileObject[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName().getBaseName();
        }
        return names;
    }

    @After
    public void close() {
        manager.close();
    }

    @Test
    public void resolveAndTypeBeforeAndAfterCreate() throws Exception {
        FileObject file = vos("/data/a.txt");
        FileObject folder = vos("/data/sub");
        assertTrue(file instanceof WrappedFileObject);
        assertEquals(ROOT + "/data/a.txt", file.getName().getURI());
        // No node exists yet, so the object has no node and its type is IMAGINARY.
        assertFalse(file.exists());
        assertEquals(FileType.IMAGINARY, file.getType());
        file.createFile();
        folder.createFolder();
        assertEquals(FileType.FILE, file.getType());
        assertEquals(FileType.FOLDER, folder.getType());
        // Only the file and sub were created, yet /data is now a folder, so creating a child also
        // creates its missing parent.
        assertEquals(FileType.FOLDER, vos("/data").getType());
        assertTrue(file.isReadable() && file.isWriteable() && !file.isHidden());
    }

    @Test
    public void navigate() throws Exception {
        vos("/data/a.txt").createFile();
        vos("/data/sub/b.txt").createFile();
        FileObject data = vos("/data");
        // The in-memory service keeps children in a TreeMap, so the listing comes back sorted by
        // name.
        assertArrayEquals(new String[] {"a.txt", "sub"}, names(data.getChildren()));
        FileObject sub = data.getChild("sub");
        assertEquals(FileType.FOLDER, sub.getType());
        assertNull(data.getChild("missing"));
        // The path is taken relative to sub: .. goes up to /data, then sub/b.txt gives
        // /data/sub/b.txt.
        FileObject b = sub.resolveFile("../sub/b.txt");
        assertEquals(ROOT + "/data/sub/b.txt", b.getName().getURI());
        assertTrue(b.exists());
        assertEquals(data.getName(), sub.getParent().getName());
        // SELECT_FILES picks files at any depth and skips folders, so sub is left out while its
        // b.txt is found.
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, names(data.findFiles(Selectors.SELECT_FILES)));
    }

    @Test
    public void content() throws Exception {
        FileObject file = vos("/data/a.txt");
        write(file, "hello", false);
        assertEquals("hello", read(file));
        // Five bytes: "hello" in UTF-8.
        assertEquals(5, file.getContent().getSize());
        write(file, " world", true);
        assertEquals("hello world", read(file));
        // Append mode keeps the earlier 5 bytes and adds the 6 of " world", giving 11.
        assertEquals(11, file.getContent().getSize());
        // Without append the earlier content is replaced.
        write(file, "new", false);
        assertEquals("new", read(file));
    }

    @Test
    public void copyMoveAndDelete() throws Exception {
        File local = File.createTempFile("local", ".txt");
        local.deleteOnExit();
        Files.write(local.toPath(), "from disk".getBytes(StandardCharsets.UTF_8));
        FileObject copy = vos("/data/copy.txt");
        copy.copyFrom(manager.toFileObject(local), Selectors.SELECT_SELF);
        assertEquals("from disk", read(copy));

        FileObject moved = vos("/data/sub/moved.txt");
        // The in-memory service's move looks up the target's container and throws
        // FileNotFoundException if it is absent, so the folder is created first.
        vos("/data/sub").createFolder();
        copy.moveTo(moved);
        assertFalse(copy.exists());
        assertEquals("from disk", read(moved));

        vos("/data/sub/other.txt").createFile();
        // The depth range 1 to 2 skips /data itself; it holds sub at depth 1 and moved.txt and
        // other.txt at depth 2, which makes 3.
        assertEquals(3, vos("/data").delete(new FileDepthSelector(1, 2)));
        assertArrayEquals(new String[0], names(vos("/data").getChildren()));
        // Refreshed so the type is read from the service afresh; /data survives because depth 0
        // was not selected.
        vos("/data").refresh();
        assertEquals(FileType.FOLDER, vos("/data").getType());
    }

    @Test
    public void listenersAreToldOfCreateAndDelete() throws Exception {
        FileObject file = vos("/data/a.txt");
        final List<String> heard = new ArrayList<String>();
        FileListener recorder = new Recorder(heard, "kept");
        FileListener removed = new Recorder(heard, "removed");
        FileListener failing = new Recorder(heard, "failing") {
            public void fileCreated(FileChangeEvent event) throws Exception {
                super.fileCreated(event);
                throw new IllegalStateException("listener failed");
            }
        };
        file.getFileSystem().addListener(file, recorder);
        file.getFileSystem().addListener(file, failing);
        file.getFileSystem().addListener(file, removed);
        // Removed before any event fires, so "removed" must never be heard.
        file.getFileSystem().removeListener(file, removed);
        file.createFile();
        file.delete();
        // Sorted because the order in which listeners are called is not asserted.
        heard.sort(null);
        // The failing listener throws after recording, yet both listeners still hear create and
        // delete.
        assertEquals(List.of("failing created", "failing deleted", "kept created", "kept deleted"), heard);
    }

    private static class Recorder implements FileListener {
        private final List<String> heard;
        private final String name;

        Recorder(List<String> heard, String name) {
            this.heard = heard;
            this.name = name;
        }

        public void fileCreated(FileChangeEvent event) throws Exception {
            heard.add(name + " created");
        }

        public void fileDeleted(FileChangeEvent event) {
            heard.add(name + " deleted");
        }

        public void fileChanged(FileChangeEvent event) {
            heard.add(name + " changed");
        }
    }

    @Test
    public void refusedCallLogsInOnceAndGoesThrough() throws Exception {
        FileObject file = vos("/data/a.txt");
        // The first call is refused because the guard has not logged in; it passes only after a
        // login.
        assertFalse(file.exists());
        write(file, "after login", false);
        assertEquals("after login", read(file));
        // Exactly one login over all of these calls: once logged in, later calls are not refused.
        assertEquals(1, logins);
    }

    @Test
    public void failedLoginGivesTheOriginalPermissionFailure() throws Exception {
        // A null account makes every login fail; the field is set here, so vos() reuses this
        // manager.
        manager(null);
        try {
            vos("/data/a.txt").exists();
            fail("not refused");
        } catch (FileSystemException refused) {
            // The refusal reaches the caller wrapped in a FileSystemException, with the service's
            // PermissionException as its cause.
            assertTrue(refused.getCause() instanceof PermissionException);
        }
    }

    @Test
    public void createFileRefusesOtherNamesAndReusesBoundObjects() throws Exception {
        vos("/data/a.txt").createFile();
        VosFileSystem filesystem = (VosFileSystem) vos("/").getFileSystem();
        try {
            // A name from the local file provider, not a vos name, must be rejected with
            // IllegalArgumentException.
            filesystem.createFile(manager.resolveFile(new File(".").getAbsolutePath()).getName());
            fail("not refused");
        } catch (IllegalArgumentException expected) {
        }
        // Clearing the cache makes getChildren build new objects, and each of them binds itself to
        // its name.
        manager.getFilesCache().clear(filesystem);
        FileObject listed = vos("/data").getChildren()[0];
        // The test expects createFile to return the object already bound to the name, and
        // resolving the same path to return that object too.
        assertSame(listed, filesystem.createFile(listed.getName()));
        assertSame(listed, vos("/data/a.txt"));
    }
}
