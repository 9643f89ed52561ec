package com.quadatia.bobbinmanager.http;

import com.b.b.a.b.c;
import com.b.b.a.b.d;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP server over the mounted USB root, so other apps can open stick files by URL. A GET of
 * /<path> streams that file; UsbFile.toUri sends the path as one URL-encoded segment, which
 * NanoHTTPD already decodes ("%2F" to "/", "+" to space) before serve sees it.
 */
public class ServerConfig extends NanoHTTPD {
    public static final int PORT = 8765;

    private final c root;

    public ServerConfig(c root) {
        // Binding to "localhost" keeps the server reachable from this device only. PORT is fixed,
        // so a URL built from getBaseUrl stays valid for as long as this server runs.
        super("localhost", PORT);
        this.root = root;
    }

    public static String getBaseUrl() {
        return "http://localhost:" + PORT;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Any other method gets 405 before anything on the stick is looked up.
        if (session.getMethod() != Method.GET && session.getMethod() != Method.HEAD) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "Method not allowed");
        }
        c node = findNode(session.getUri());
        if (node == null || node.a()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        // getMimeTypeForFile falls back to application/octet-stream for unknown extensions.
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(node.b()), new d(node), node.f());
    }

    /** Walks from the root by name, one path part at a time; null when a part is missing. */
    private c findNode(String path) {
        c node = root;
        try {
            // Empty parts from a leading, doubled or trailing slash are skipped, so "" and "/"
            // both end at the root itself.
            for (String part : path.split("/")) {
                if (part.isEmpty()) continue;
                // A part that follows a node whose a() is false ends the walk with null.
                if (!node.a()) return null;
                node = node.b(part);
                if (node == null) return null;
            }
        } catch (IOException e) {
            return null;
        }
        return node;
    }
}
