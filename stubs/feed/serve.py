#!/usr/bin/env python3
"""Stand-in for the podcasts' feed host: serves the files beside it (each podcast's RSS feed and its episode
audio placeholders) on http://127.0.0.1:8787/, the address the app's track arrays point at.

Start it from the project root:  python3 stubs/feed/serve.py
"""
import functools
import http.server
import os

handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=os.path.dirname(os.path.abspath(__file__)))
http.server.ThreadingHTTPServer(("127.0.0.1", 8787), handler).serve_forever()
