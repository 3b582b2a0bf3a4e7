#!/usr/bin/env python3
"""Stand-in for the web sites TalroTix calls (online stores, film database, title service,
update check, share and bug-report uploads, cover images). Not the real services: a small HTTP
proxy on this machine that answers every request itself, by host and path, from catalog.json.

    python3 stubs/standin.py PORT [STORE_DIR]

Point the program at it with Preferences' proxy (useProxy, proxyIp=127.0.0.1, proxyPort=PORT) or
-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Uploads are kept under STORE_DIR (default:
stubs/store). Prints "ready PORT" once it listens.
"""
import json
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)


class Request:
    """One request as the handlers see it."""

    def __init__(self, method, url, headers, body):
        parts = urllib.parse.urlsplit(url)
        self.method = method
        self.url = url
        self.host = (parts.hostname or headers.get("Host", "").split(":")[0]).lower()
        self.path = parts.path or "/"
        self.query = urllib.parse.parse_qs(parts.query, keep_blank_values=True)
        self.headers = headers
        self.body = body

    def arg(self, name, default=""):
        """First value of a query or form field."""
        values = self.query.get(name) or self.form().get(name)
        return values[0] if values else default

    def form(self):
        if self.headers.get("Content-Type", "").startswith("application/x-www-form-urlencoded"):
            return urllib.parse.parse_qs(self.body.decode("latin-1"), keep_blank_values=True)
        return {}


def load_catalog():
    with open(os.path.join(HERE, "catalog.json"), encoding="utf-8") as f:
        return json.load(f)


CATALOG = load_catalog()
STORE_DIR = os.path.join(HERE, "store")
HANDLERS = []


def answer(req):
    """The first handler's answer (status, headers, body), or a 404 page."""
    for handler in HANDLERS:
        result = handler(req, CATALOG, STORE_DIR)
        if result is not None:
            return result
    return 404, {"Content-Type": "text/html"}, b"<html><body>Not Found</body></html>"


class Proxy(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"

    def _serve(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        url = self.path
        if not url.startswith("http"):
            url = "http://" + self.headers.get("Host", "localhost") + url
        status, headers, payload = answer(Request(self.command, url, self.headers, body))
        self.send_response(status)
        for k, v in headers.items():
            self.send_header(k, v)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(payload)

    do_GET = do_POST = do_HEAD = _serve

    def log_message(self, fmt, *args):
        sys.stderr.write("standin: " + (fmt % args) + "\n")


def main():
    global STORE_DIR
    port = int(sys.argv[1])
    if len(sys.argv) > 2:
        STORE_DIR = sys.argv[2]
    os.makedirs(STORE_DIR, exist_ok=True)
    import stores, services  # each module's handle(req, catalog, store_dir)
    HANDLERS.extend([stores.handle, services.handle])
    server = ThreadingHTTPServer(("127.0.0.1", port), Proxy)
    print("ready %d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
