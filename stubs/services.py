"""Stand-in for the film database (www.imdb.com and its poster host ia.imdb.com), the title
service (www.titleservice.example: fetch_titles.php, fetch_eggs.php, fetch_qalist.php and the
cover images its records name), the update check and its download (updates.example), the share
upload (www.share-server.example) and the bug-report upload (www.titlecatalog.example).
Not the real services: every answer is computed from the request and catalog.json, and uploads
are kept under the stand-in's store folder (share/<id>.xml, bugs/<n>/). See standin.py."""
import email
import gzip
import html
import io
import os
import re
import struct
import urllib.parse
import xml.etree.ElementTree as ET
import zipfile
import zlib

REGIONS = {"0": "All regions", "1": "USA, Canada", "2": "Europe, Japan", "3": "Southeast Asia",
           "4": "Australia, Latin America", "5": "Africa, Russia", "6": "China"}
LOCALES = {"0": "us", "1": "uk", "2": "de", "3": "ca", "4": "fr"}


def esc(s):
    return html.escape(str(s), quote=False)


def page(status, body, ctype="text/html"):
    return status, {"Content-Type": ctype}, body.encode("utf-8") if isinstance(body, str) else body


def not_found():
    return page(404, "<html><body><h1>404 Not Found</h1></body></html>")


def by_key(catalog, key):
    for t in catalog["titles"]:
        if t["imdbKey"] == key:
            return t
    return None


def name_id(catalog, name):
    """A stable nm id for a person of the catalog: its place in the sorted list of names."""
    names = sorted({c["actor"] for t in catalog["titles"] for c in t["cast"]} |
                   {t["director"] for t in catalog["titles"]})
    return "nm%07d" % (names.index(name) + 1)


def png(width, height, seed):
    """A small generated picture: two colour bands taken from the seed text."""
    h = zlib.crc32(seed.encode())
    top, bottom = bytes([h & 255, (h >> 8) & 255, (h >> 16) & 255]), bytes([90, 90, 110])
    rows = b"".join(b"\0" + (top if y < height * 2 // 3 else bottom) * width for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def poster_url(t):
    return "http://ia.imdb.com/posters/tt%s.png" % t["imdbKey"]


# ---- film database -------------------------------------------------------------------------

def imdb(req, catalog):
    path = req.path
    if req.host == "ia.imdb.com":
        m = re.match(r"^/posters/tt(\d+)\.png$", path)
        if m and by_key(catalog, m.group(1)):
            return page(200, png(95, 140, m.group(1)), "image/png")
        return not_found()
    if path == "/find":
        return imdb_find(catalog, req.arg("q").split(";")[0])
    m = re.match(r"^/r/tt(\d+)$", path)
    if m:
        t = by_key(catalog, m.group(1))
        if t is None or not t.get("asin"):
            return not_found()
        where = "http://www.amazon.com/exec/obidos/ASIN/%s/internetmoviedat-20/" % t["asin"]
        return 302, {"Location": where, "Content-Type": "text/html"}, b"<html><body>Moved</body></html>"
    m = re.match(r"^/title/tt(\d+)/?(combined|dvd|plotsummary|fullcredits|awards)?/?$", path)
    t = by_key(catalog, m.group(1)) if m else None
    if t is None:
        return not_found()
    kind = m.group(2) or "combined"
    return page(200, "<html><body>\n%s\n</body></html>" % globals()["imdb_" + kind](catalog, t))


def imdb_find(catalog, q):
    words = re.findall(r"\w+", q.lower())
    lines = ['<li>  <a href="/title/tt%s/">%s</a> (%s)</li>' % (t["imdbKey"], esc(t["title"]), t["year"])
             for t in catalog["titles"] if words and all(w in t["title"].lower() for w in words)]
    return page(200, "<html><body>\n<ol>\n%s\n</ol>\n</body></html>" % "\n".join(lines))


def imdb_combined(catalog, t):
    out = ['<a name="poster" href="photogallery"><img border="0" alt="cover" src="%s" height="140" width="95"></a>' % poster_url(t),
           '<b class="blackcatheader">Directed by</b><br/><a href="/name/%s/">%s</a><br/>' % (name_id(catalog, t["director"]), esc(t["director"])),
           '<h5>Certification:</h5> <a href="/List?certificates=USA:%s">USA:%s</a>' % (t["rating"], t["rating"])]
    if t.get("asin"):
        out.append('<a href="/r/tt%s" title="DVD available at Amazon.com">Buy the DVD</a>' % t["imdbKey"])
    return "\n".join(out)


def imdb_fullcredits(catalog, t):
    rows = ['<tr><td valign="top"><a href="/name/%s/">%s</a></td><td valign="top">%s</td></tr>'
            % (name_id(catalog, c["actor"]), esc(c["actor"]), esc(c["role"])) for c in t["cast"]]
    return ('<table class="cast">\n<tr><td colspan="2"><b class="blackcatheader">Cast</b></td></tr>\n%s\n</table>'
            % "\n".join(rows))


def imdb_plotsummary(catalog, t):
    return '<p class="plotpar">%s</p>' % esc(t["plot"])


def imdb_awards(catalog, t):
    head = '<h1>Awards for <br><strong class="title">%s</strong></h1>' % esc(t["title"])
    if not t["awards"]:
        return head
    rows = ['<tr><td>%s</td><td>%s</td><td><a href="/Sections/Awards/%s/">%s</a></td><td>%s</td></tr>'
            % (a["year"], esc(a["result"]), urllib.parse.quote(a["award"].replace(" ", "_")), esc(a["award"]), esc(a["category"]))
            for a in t["awards"]]
    return (head + '\n<table cellspacing="2" cellpadding="2" border="1">\n'
            '<tr><th>Year</th><th>Result</th><th>Award</th><th>Category</th></tr>\n%s\n</table>' % "\n".join(rows))


def imdb_dvd(catalog, t):
    region = t.get("region", "1")
    audio = []
    for a in t["audio"]:
        gif = {"Dolby Digital 2.0": "dd20", "Dolby Digital 5.1": "dd51"}.get(a, "dd61" if a.startswith("Dolby Digital 6.1") else None)
        audio.append('<img src="/images/%s.gif" alt="">' % gif if gif else esc(a))
    fmt = "PAL" if region in ("2", "4", "5") else "NTSC"
    extras = ["<li>Disc %s (%s): %s</li>" % (d["number"], esc(d["title"]), esc(d["content"])) for d in t["discs"]]
    # one release of the region per edition, each under its own anchor
    titles = [t["title"]] + ["%s (%s)" % (t["title"], e) for e in t.get("editions", [])]
    return "\n".join(['<table><tr><td><small>Region: </small></td>'] + [
        '<td><a href="#region%s-%d">%s<br><small>%s</small></a></td>' % (region, i, region, REGIONS.get(region, ""))
        for i in range(len(titles))] + ['</tr></table>'] + ["\n".join([
        '<a name="region%s-%d"></a>' % (region, i),
        '<h3>%s</h3>' % esc(title),
        '<a name="poster" href="photogallery"><img src="%s"></a>' % poster_url(t),
        '<a href="/Sections/DVDs/Labels/%s/">%s</a>' % (urllib.parse.quote(t["studio"].replace(" ", "_")), esc(t["studio"])),
        '<font class="smalltxt">%s min</font>' % t["runtime"],
        '<b class="smalltxt">Released </b>%s <b>' % t["dvdReleased"],
        '<a href="/Sections/DVDs/Regions/%s/">Region %s</a>' % (region, region),
        '<img src="/images/rating.gif" alt="Rating: %s">' % t["rating"],
        '<b class="aspectratio"><a href="/Sections/DVDs/AspectRatios/%s/">%s</a></b>' % (t["aspect"], t["aspect"].replace(":", " : ")),
        "Anamorphic Widescreen" if t["anamorphic"] else "Letterboxed",
        '<a href="/Sections/DVDs/Formats/%s/">%s</a>' % (fmt, fmt),
        " ".join(audio),
        '<font class="header">SUPPLEMENTS</font><table><tr><td><ul>%s</ul></td></tr></table>' % "".join(extras),
        '<font class="header">NOTES</font>']) for i, title in enumerate(titles)])


# ---- title service -------------------------------------------------------------------------

def dvd_element(t, azloc):
    """One title in the data file's record form (amazon/DVDRec reads it back)."""
    dvd = ET.Element("dvd", title=t["title"], asin=t["asin"])
    fields = {"audio": ", ".join(t["audio"]), "discs": str(len(t["discs"])), "aspect": t["aspect"],
              "runtime": str(t["runtime"]), "studio": t["studio"], "imdb_id": t["imdbKey"],
              "region": t.get("region", "1"), "released": str(t["year"]), "dvd_released": t["dvdReleased"],
              "director": t["director"], "plot": t["plot"], "format": "NTSC", "age_rating": t["rating"],
              "imgSmall": t["asin"] + ".S.png", "imgLarge": t["asin"] + ".L.png",
              "listPrice": t["price"].get(LOCALES.get(azloc, "us"), ""),
              "imgUrlSmall": "http://www.titleservice.example/covers/%s.S.png" % t["asin"],
              "imgUrlLarge": "http://www.titleservice.example/covers/%s.L.png" % t["asin"],
              "anamorphic": "1" if t["anamorphic"] else "0", "thx": "1" if t["thx"] else "0",
              "media_type": "DVD"}
    for k, v in fields.items():
        ET.SubElement(dvd, k).text = v
    ET.SubElement(dvd, "genre", pri=t["genre"], sub="")
    cast = ET.SubElement(dvd, "cast")
    for c in t["cast"]:
        ET.SubElement(cast, "actor", name=c["actor"], role=c["role"])
    discs = ET.SubElement(dvd, "disc_details")
    for d in t["discs"]:
        ET.SubElement(discs, "disc", number=str(d["number"]), desc="%s: %s" % (d["title"], d["content"]))
    dvd.append(egg_element(t, "egginfo"))
    return dvd


def egg_element(t, tag, **attrs):
    el = ET.Element(tag, **attrs)
    for e in t["eggs"]:
        ET.SubElement(el, "eggitem", title=e["title"]).text = e["text"]
    return el


def xml_reply(root, zipped):
    data = ET.tostring(root, encoding="utf-8", xml_declaration=True)
    if zipped:
        return page(200, gzip.compress(data), "application/x-gzip")
    return page(200, data, "text/xml; charset=utf-8")


def titleservice(req, catalog):
    name = req.path.rsplit("/", 1)[-1]
    zipped = req.arg("compress") == "yes"
    if name == "fetch_titles.php":
        asins = set(filter(None, req.arg("asinlist").split(",")))
        keys = set(filter(None, req.arg("imdblist").split(",")))
        root = ET.Element("dvdlist")
        for t in catalog["titles"]:
            if t["asin"] in asins or t["imdbKey"] in keys:
                root.append(dvd_element(t, req.arg("azloc", "0")))
        return xml_reply(root, zipped)
    if name == "fetch_eggs.php":
        root = ET.Element("eggs")
        for t in catalog["titles"]:
            if t["eggs"]:
                root.append(egg_element(t, "egginfo", asin=t["asin"]))
        return xml_reply(root, zipped)
    if name == "fetch_qalist.php":
        rc = req.arg("rc")
        root = ET.Element("quickadd")
        for t in catalog["titles"]:
            if t.get("region", "1") == rc:
                ET.SubElement(root, "dvd", asin=t["asin"], imdbkey=t["imdbKey"], title=t["title"])
        return xml_reply(root, True)
    m = re.match(r"^/covers/(\w+)\.([LS])\.png$", req.path)
    if m and any(t["asin"] == m.group(1) for t in catalog["titles"]):
        return page(200, png(300 if m.group(2) == "L" else 75, 420 if m.group(2) == "L" else 105, m.group(1)), "image/png")
    return not_found()


# ---- update check, share and bug uploads ---------------------------------------------------

def version_tuple(v):
    return tuple(int(p) for p in re.findall(r"\d+", v))


def updates(req, catalog):
    latest = catalog["version"]
    if req.path == "/updatecheck.php":
        sent = req.arg("version")
        root = ET.Element("updatecheck")
        if not version_tuple(sent):
            ET.SubElement(root, "error").text = "No version given."
        elif version_tuple(sent) < version_tuple(latest):
            jar = ET.SubElement(root, "updated_jar", version=latest, filename="TalroTix_guarded.jar",
                                url="http://updates.example/download/TalroTix_guarded.jar?version=" + latest)
            ET.SubElement(jar, "desc").text = "TalroTix %s is available; you have %s." % (latest, sent)
        return xml_reply(root, False)
    if req.path == "/download/TalroTix_guarded.jar" and req.arg("version") == latest:
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w") as z:
            z.writestr("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nImplementation-Version: %s\n" % latest)
        return page(200, buf.getvalue(), "application/java-archive")
    return not_found()


def share(req, catalog, store_dir):
    folder = os.path.join(store_dir, "share")
    os.makedirs(folder, exist_ok=True)
    try:
        titles = ET.fromstring(req.arg("xml").encode("utf-8"))
    except ET.ParseError:
        titles = None
    if titles is None or titles.tag != "titles":
        return xml_reply(ET.Element("root"), False)
    sid = req.arg("id")
    if not re.match(r"^share\d{4}$", sid):
        sid = "share%04d" % (len(os.listdir(folder)) + 1)
    with open(os.path.join(folder, sid + ".xml"), "w", encoding="utf-8") as f:
        f.write(req.arg("xml"))
    root = ET.Element("root")
    ET.SubElement(root, "ack", sessionid=sid)
    return xml_reply(root, False)


def bug_report(req, store_dir):
    ctype = req.headers.get("Content-Type", "")
    msg = email.message_from_bytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + req.body)
    fields = {}
    if msg.is_multipart():
        for part in msg.get_payload():
            fields[part.get_param("name", header="content-disposition")] = part.get_payload(decode=True)
    if "activity.log" not in fields:
        return page(400, "")
    folder = os.path.join(store_dir, "bugs")
    os.makedirs(folder, exist_ok=True)
    folder = os.path.join(folder, str(len(os.listdir(folder)) + 1))
    os.makedirs(folder)
    for name, data in (("email.txt", fields.get("email") or b""), ("activity.log", fields["activity.log"])):
        with open(os.path.join(folder, name), "wb") as f:
            f.write(data)
    return page(200, "", "text/plain")


def handle(req, catalog, store_dir):
    if req.host == "imdb.com" or req.host.endswith(".imdb.com"):
        return imdb(req, catalog)
    if req.host == "www.titleservice.example":
        return titleservice(req, catalog)
    if req.host == "updates.example":
        return updates(req, catalog)
    if req.host == "www.share-server.example" and req.path == "/share_upload.php":
        return share(req, catalog, store_dir)
    if req.host == "www.titlecatalog.example" and req.path == "/services/bugbuster.php":
        return bug_report(req, store_dir)
    return None
