"""Stand-in for the repair backend and LeanCloud's object read, which can't be had here.

Python 3 standard library only. Its data is held in memory, loaded from the JSON file named on
the command line (stubs/data.json is a sample): technicians ("users"), "orders" and LeanCloud
objects ("classes"). Start it with: python3 stubs/server.py stubs/data.json 8000
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

PAGE_SIZE = 5
data = json.load(open(sys.argv[1], encoding="utf-8"))


def reply(code, message, **more):
    return dict(code=code, message=message, **more)


def user(form, key, value):
    return next((u for u in data["users"] if u[key] == form.get(value)), None)


def order(form, status):
    """The technician's order of form["orderId"], when it has that status."""
    return next((o for o in data["orders"] if str(o["orderId"]) == form.get("orderId")
                 and o["uid"] == form.get("uid") and o["orderStatus"] == status), None)


def login(form):
    u = user(form, "phone", "phone")
    if not u or u["password"] != form.get("password"):
        return reply(0, "手机号或密码错误")
    return reply(1, "登录成功", data={"uid": u["uid"]})


def orderlist(form):
    orders = [o for o in data["orders"] if o["uid"] == form.get("uid")
              and ("status" not in form or str(o["orderStatus"]) == form["status"])]
    start = (int(form.get("page", "1")) - 1) * PAGE_SIZE
    return reply(1, "获取成功", data=orders[start:start + PAGE_SIZE])


def user_location(form):
    u = user(form, "uid", "uid")
    if not u:
        return reply(0, "用户不存在")
    u.update(lat=form.get("lat"), lng=form.get("lng"))
    return reply(1, "位置已上报")


def order_under_repair(form):
    o = order(form, 2)
    if not o:
        return reply(0, "该订单不能开始维修")
    o["orderStatus"] = 3
    return reply(1, "开始维修")


def order_change(form):
    o = order(form, 3)
    if not o or form.get("status") not in ("4", "-1"):
        return reply(0, "该订单不能提交维修结果")
    o.update(orderStatus=int(form["status"]), totalMoney=form.get("totalMoney", ""),
             orderRemarks=form.get("orderRemarks", ""))
    return reply(1, "提交成功")


ROUTES = {"/appapi/order/" + f.__name__: f for f in (orderlist, order_under_repair, order_change)}
ROUTES.update({"/appapi/users/" + f.__name__: f for f in (login, user_location)})


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body):
        raw = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_POST(self):
        route = ROUTES.get(self.path.split("?")[0])
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        if not route:
            return self.send(404, reply(0, "not found"))
        self.send(200, route(form))

    def do_GET(self):
        """LeanCloud's object read: /1.1/classes/<class>/<objectId>."""
        parts = self.path.split("?")[0].strip("/").split("/")
        if len(parts) == 4 and parts[:2] == ["1.1", "classes"]:
            found = [o for o in data["classes"].get(parts[2], []) if o["objectId"] == parts[3]]
            if found:
                return self.send(200, found[0])
        self.send(404, {"code": 101, "error": "Object is not found."})

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2])), Handler).serve_forever()
