"""Stand-in for the race's PHP server, which can't be had here.

Python 3 standard library only. Serves the organisations, races, riders and parameters of
race_data.json (the models' field names as JSON keys) and takes the rows that the app sends.
Paths follow the server's pattern: FOLDER/NAME_data.php answers FOLDER's rows, filtered by the
query's fields; FOLDER/NAME_inser.php keeps the JSON body under FOLDER and prints it.
Run: python3 stubs/race_server.py PORT (listens on 127.0.0.1).
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "race_data.json")) as f:
    DATA = json.load(f)


class Handler(BaseHTTPRequestHandler):
    def route(self, suffix):
        url = urlparse(self.path)
        parts = url.path.strip("/").split("/")
        if len(parts) < 2 or not parts[-1].endswith(suffix):
            self.send_error(404)
            return None, None
        return parts[-2], dict(parse_qsl(url.query))

    def reply(self, value):
        body = json.dumps(value).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        folder, query = self.route("_data.php")
        if folder is not None:
            rows = DATA.get(folder, [])
            self.reply([r for r in rows if all(str(r.get(k)) == v for k, v in query.items())])

    def do_POST(self):
        folder, _ = self.route("_inser.php")
        if folder is not None:
            sent = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"null")
            DATA.setdefault(folder, []).append(sent)
            print(folder, json.dumps(sent), flush=True)
            self.reply({"rebuts": len(sent.get("data", [])) if isinstance(sent, dict) else len(sent)})


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
