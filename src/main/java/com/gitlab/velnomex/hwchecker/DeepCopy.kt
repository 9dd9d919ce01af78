/*
 * Copies a directory tree into an existing target directory when passed to Files.walkFileTree. The
 * field cp tracks the target directory that matches the directory being walked: preVisitDirectory
 * steps it down and postVisitDirectory steps it back up. The walked root's own contents land
 * directly in the target.
 */
package com.gitlab.velnomex.hwchecker

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

class DeepCopy(
    private val from: Path,
    private val to: Path
) : FileVisitor<Path> {
    var cp = to

    @Throws(IOException::class)
    override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes?): FileVisitResult {
        // Directories with these names are skipped at any depth, including the root itself. A
        // skipped subtree gets no postVisitDirectory call, so cp stays balanced.
        when (dir.fileName.toString()) {
            ".git", ".idea", "build", ".gradle" -> return FileVisitResult.SKIP_SUBTREE
        }
        if (dir != from) {
            cp = cp.resolve(dir.fileName)
            Files.createDirectory(cp)
        }
        return FileVisitResult.CONTINUE
    }

    @Throws(IOException::class)
    override fun visitFile(file: Path, attrs: BasicFileAttributes?): FileVisitResult {
        Files.copy(file, cp.resolve(file.fileName))
        return FileVisitResult.CONTINUE
    }

    /**
     * An entry that cannot be read or listed fails the copy, so a partial copy is never taken for a
     * whole one.
     */
    @Throws(IOException::class)
    override fun visitFileFailed(file: Path, exc: IOException?): FileVisitResult {
        throw exc!!
    }

    @Throws(IOException::class)
    override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
        if (exc != null)
            throw exc
        cp = cp.parent
        return FileVisitResult.CONTINUE
    }
}
