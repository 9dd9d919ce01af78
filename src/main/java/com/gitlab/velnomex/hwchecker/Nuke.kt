/*
 * Deletes a whole tree when passed to Files.walkFileTree. Each file is removed as it is visited,
 * and each directory, including the start one, is removed after its contents by reusing visitFile.
 * Entries that fail to be read are passed over, while a failed delete throws IOException out of
 * the walk.
 */
package com.gitlab.velnomex.hwchecker

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

object Nuke : FileVisitor<Path> {
    override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes?): FileVisitResult {
        return FileVisitResult.CONTINUE
    }

    @Throws(IOException::class)
    override fun visitFile(file: Path, attrs: BasicFileAttributes?): FileVisitResult {
        Files.delete(file)
        return FileVisitResult.CONTINUE
    }

    override fun visitFileFailed(file: Path, exc: IOException?): FileVisitResult {
        return FileVisitResult.CONTINUE
    }

    @Throws(IOException::class)
    override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
        return visitFile(dir, null)
    }
}
