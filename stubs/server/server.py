#!/usr/bin/env python3
"""Stand-in for the institution's servers, answering from data.json (read again on every request):
  https (443)  POST /api/url/urls          form code=…  -> {"success":true,"data":[{url,type,mode}…]}
                                                           or {"success":false,"message":…};
                                                           a code listed in "pages" gets that text as it is
               POST /api/device/register   form org_name=…, device=…  -> device info text or an error
               GET  <path in "files">      -> that entry (an object as JSON, a string as it is)
  tcp  (2347)  tally: frames of a 4-byte big-endian body length and a JSON body {"cmd":…};
               each is answered with a frame {"cmd":…,"status":"ok"}.
"""
import argparse, json, socketserver, ssl, struct, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ARGS = None


def data():
    with open(ARGS.data, encoding='utf-8') as f:
        return json.load(f)


class Api(BaseHTTPRequestHandler):
    def answer(self, code, body, ctype='application/json; charset=utf-8'):
        raw = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def form(self):
        length = int(self.headers.get('Content-Length') or 0)
        return parse_qs(self.rfile.read(length).decode('utf-8'), keep_blank_values=True)

    def do_POST(self):
        path = urlsplit(self.path).path
        form = self.form()
        d = data()
        if path == '/api/url/urls':
            code = form.get('code', [''])[0]
            org = d['orgs'].get(code)
            if code in d.get('pages', {}):
                self.answer(200, d['pages'][code], 'text/html; charset=utf-8')
            elif org is None:
                self.answer(200, json.dumps({'success': False, 'message': d['messages']['unknown_code']}, ensure_ascii=False))
            else:
                self.answer(200, json.dumps({'success': True, 'message': '', 'data': org['urls']}, ensure_ascii=False))
        elif path == '/api/device/register':
            name = form.get('org_name', [''])[0]
            org = next((o for o in d['orgs'].values() if o['name'] == name), None)
            if org is None:
                self.answer(404, d['messages']['unknown_org'], 'text/plain; charset=utf-8')
            else:
                info = dict(org['device'], device=form.get('device', [''])[0])
                self.answer(200, json.dumps(info, ensure_ascii=False))
        else:
            self.answer(404, 'not found', 'text/plain')

    def do_GET(self):
        entry = data()['files'].get(urlsplit(self.path).path)
        if entry is None:
            self.answer(404, 'not found', 'text/plain')
        elif isinstance(entry, str):
            self.answer(200, entry)
        else:
            self.answer(200, json.dumps(entry, ensure_ascii=False))

    def log_message(self, fmt, *args):
        print('https', self.address_string(), fmt % args, flush=True)


class Tally(socketserver.BaseRequestHandler):
    def read(self, n):
        buf = b''
        while len(buf) < n:
            chunk = self.request.recv(n - len(buf))
            if not chunk:
                return None
            buf += chunk
        return buf

    def handle(self):
        while True:
            head = self.read(4)
            if head is None:
                return
            body = self.read(struct.unpack('>I', head)[0])
            if body is None:
                return
            print('tally', body.decode('utf-8', 'replace'), flush=True)
            try:
                cmd = json.loads(body.decode('utf-8')).get('cmd')
            except ValueError:
                cmd = None
            reply = json.dumps({'cmd': cmd, 'status': 'ok' if cmd else 'bad request'}).encode('utf-8')
            self.request.sendall(struct.pack('>I', len(reply)) + reply)


class TallyServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    global ARGS
    p = argparse.ArgumentParser()
    p.add_argument('--cert', required=True)
    p.add_argument('--key', required=True)
    p.add_argument('--data', required=True)
    p.add_argument('--https-port', type=int, default=443)
    p.add_argument('--tally-port', type=int, default=2347)
    ARGS = p.parse_args()
    ThreadingHTTPServer.allow_reuse_address = True
    ThreadingHTTPServer.daemon_threads = True
    https = ThreadingHTTPServer(('127.0.0.1', ARGS.https_port), Api)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(ARGS.cert, ARGS.key)
    https.socket = ctx.wrap_socket(https.socket, server_side=True)
    tally = TallyServer(('127.0.0.1', ARGS.tally_port), Tally)
    threading.Thread(target=tally.serve_forever, daemon=True).start()
    print('stub server on 443 and 2347', flush=True)
    https.serve_forever()


if __name__ == '__main__':
    main()
