# Stand-in for the mail service (the "ecosystem"): it prints each mail it receives and sends none.
"""Serves the two routes of the mail service under /MailService/excludeInterceptor/ on 127.0.0.1.

GET  sendNotificationEmail?emailJsonString={json}&sourceAppName={name}
POST sendNotificationEmailWithAttachment, the mail's JSON as the body

Answers "success" when the mail has a recipient in emailTo, else "failure".
Usage: python3 stubs/mail_service.py [port]   (default 8080)
"""
import base64
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PREFIX = "/MailService/excludeInterceptor/"


def attachment_size(content):
    # Gson writes the bytes as a number array, Jackson as base64.
    if isinstance(content, str):
        return len(base64.b64decode(content))
    return len(content or [])


class MailServiceHandler(BaseHTTPRequestHandler):

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != PREFIX + "sendNotificationEmail":
            return self.send_error(404)
        query = parse_qs(url.query)
        self.handle_mail(query.get("emailJsonString", ["{}"])[0], query.get("sourceAppName", [""])[0])

    def do_POST(self):
        if urlsplit(self.path).path != PREFIX + "sendNotificationEmailWithAttachment":
            return self.send_error(404)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        self.handle_mail(body.decode("utf-8"), "")

    def handle_mail(self, mail_json, source_app):
        try:
            mail = json.loads(mail_json)
        except ValueError:
            mail = {}
        attachments = ", ".join("%s (%d bytes)" % (a.get("fileName"), attachment_size(a.get("fileContent")))
                                for a in mail.get("emailAttachmentList") or [])
        print("mail from %r id=%s to=%r cc=%r bcc=%r subject=%r attachments=[%s]" % (
            source_app, mail.get("emailNotificationId"), mail.get("emailTo"), mail.get("emailCc"),
            mail.get("emailBcc"), mail.get("emailSubject"), attachments), flush=True)
        answer = b"success" if (mail.get("emailTo") or "").strip() else b"failure"
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("mail service stand-in on http://127.0.0.1:%d%s" % (port, PREFIX), flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), MailServiceHandler).serve_forever()
