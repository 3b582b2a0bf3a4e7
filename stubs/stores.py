"""Stand-in for the online stores (amazon.com, .co.uk, .de, .fr, .ca) and their cover images; see
standin.py. Not the real stores: every answer is computed from the request and catalog.json.

- webservices.<store>/onca/xml: ItemSearch (Title words against catalog titles, 10 Items a page,
  TotalPages) and ItemLookup (ItemId), as amazon/StoreSite reads them; a miss gets no Item.
- www.<store>: the product, tech-info and cast pages each store's scraper (AmazonProvider,
  AmazonStore, AmazonDeSource, AmazonFrSource, AmazonCaSource) reads with its patterns, the
  buy-box cart the Buy buttons post to; s1.<store>: the sell page. Unknown ASINs get 404.
- images.amazon.com/images/P/<ASIN>.01.<size>.jpg: a small one-colour JPEG per ASIN; for an
  unknown ASIN the 1x1 GIF the image server gives for a miss.
"""
import hashlib
import math
import re
from xml.sax.saxutils import escape

STORES = {"amazon.com": "us", "amazon.co.uk": "uk", "amazon.de": "de", "amazon.fr": "fr", "amazon.ca": "ca"}
LANG = {"us": "English", "uk": "English", "ca": "English", "de": "Deutsch", "fr": "Fran\u00e7ais"}
MONTHS_DE = "Januar Februar M\u00e4rz April Mai Juni Juli August September Oktober November Dezember".split()
MISS_GIF = (b"GIF89a\x01\x00\x01\x00\x80\x00\x00\x00\x00\x00\xff\xff\xff!\xf9\x04\x01\x00\x00\x00\x00"
            b",\x00\x00\x00\x00\x01\x00\x01\x00\x00\x02\x02D\x01\x00;")
SIZES = {"THUMBZZZ": (56, 80), "MZZZZZZZ": (112, 160), "LZZZZZZZ": (240, 336)}


def handle(req, catalog, store_dir):
    titles = dict((t["asin"], t) for t in catalog["titles"])
    if req.host.startswith("images") and "amazon" in req.host:
        return image(req.path, titles)
    sub, _, domain = req.host.partition(".")
    store = STORES.get(domain)
    if store is None or sub not in ("www", "webservices", "s1"):
        return None
    if sub == "webservices":
        return web_service(req, titles, store, domain) if req.path == "/onca/xml" else None
    m = re.match(r"/exec/obidos/dt/assoc/handle-buy-box=", req.path)
    if m and req.method == "POST":
        return cart(req, titles, store, domain)
    for pattern, page in ((r"/exec/varzea/sdp/sai-condition/(\w+)/", sell_page),
                          (r"/gp/product/cast-crew/(\w+)", cast_page),
                          (r"/exec/obidos/tg/(?:stores/)?detail/-/dvd/(\w+)/contents/", cast_page),
                          (r"/exec/obidos/tg/stores/detail/-/dvd/(\w+)/tech-info", tech_page),
                          (r"/gp/product/(\w+)", product_page),
                          (r"/exec/obidos/ASIN/(\w+)", product_page)):
        m = re.match(pattern, req.path)
        if m:
            t = titles.get(m.group(1))
            return html(200, page(t, store, domain)) if t else None
    return None


def html(status, text):
    return status, {"Content-Type": "text/html; charset=UTF-8"}, text.encode("utf-8")


def xml(text):
    return 200, {"Content-Type": "text/xml; charset=UTF-8"}, (
        '<?xml version="1.0" encoding="UTF-8"?>' + text).encode("utf-8")


def words(text):
    return re.findall(r"\w+", text.lower())


def web_service(req, titles, store, domain):
    op = req.arg("Operation")
    if op == "ItemSearch":
        query = words(req.arg("Title"))
        found = [t for t in titles.values() if query and set(query) <= set(words(t["title"]))]
        found.sort(key=lambda t: t["title"])
        page = int(req.arg("ItemPage", "1") or 1)
        pages = int(math.ceil(len(found) / 10.0))
        body = "".join(item(t, store, domain) for t in found[(page - 1) * 10:page * 10])
        return xml('<ItemSearchResponse><Items><TotalPages>%d</TotalPages>%s</Items></ItemSearchResponse>'
                   % (pages, body))
    if op == "ItemLookup":
        body = "".join(item(titles[a], store, domain) for a in req.arg("ItemId").split(",") if a in titles)
        return xml('<ItemLookupResponse><Items>%s</Items></ItemLookupResponse>' % body)
    return None


def image_url(t, size):
    return "http://images.amazon.com/images/P/%s.01.%s.jpg" % (t["asin"], size)


def region(t, store):
    return t["region"] if store in ("us", "ca") else "2"


def item(t, store, domain):
    e = lambda tag, value: "<%s>%s</%s>" % (tag, escape(str(value)), tag)
    price = "<FormattedPrice>%s</FormattedPrice>" % escape(t["price"][store])
    attrs = (e("AspectRatio", t["aspect"]) + e("AudienceRating", t["rating"]) + e("Binding", "DVD")
             + e("Director", t["director"]) + (e("Format", "Widescreen") if t["anamorphic"] else "")
             + "<ListPrice>%s</ListPrice>" % price + e("NumberOfItems", len(t["discs"]))
             + e("RegionCode", region(t, store)) + e("ReleaseDate", t["dvdReleased"])
             + '<RunningTime Units="minutes">%d</RunningTime>' % t["runtime"] + e("Studio", t["studio"])
             + e("TheatricalReleaseDate", t["year"]) + e("Title", t["title"]))
    images = "".join("<%s><URL>%s</URL></%s>" % (tag, image_url(t, size), tag) for tag, size in
                     (("SmallImage", "THUMBZZZ"), ("MediumImage", "MZZZZZZZ"), ("LargeImage", "LZZZZZZZ")))
    return ("<Item>%s%s%s<ItemAttributes>%s</ItemAttributes><OfferSummary><LowestNewPrice>%s</LowestNewPrice>"
            "</OfferSummary></Item>"
            % (e("ASIN", t["asin"]), e("DetailPageURL", "http://www.%s/exec/obidos/ASIN/%s/" % (domain, t["asin"])),
               images, attrs, price))


def extras(t):
    return [part.strip() for d in t["discs"] for part in d["content"].split(";")]


def audio(t, store, sep=", "):
    return sep.join("%s (%s)" % (LANG[store], a) for a in t["audio"])


def date(t, store):
    y, m, d = (int(x) for x in t["dvdReleased"].split("-"))
    if store == "de":
        return "%d. %s %d" % (d, MONTHS_DE[m - 1], y)
    return "%s %02d, %d" % ("January February March April May June July August September October November "
                            "December".split()[m - 1], d, y)


def product_page(t, store, domain):
    x = lambda s: escape(str(s))
    head = "<html><body>\n"
    if store == "ca":  # AmazonCaSource reads nothing from it
        return head + "</body></html>"
    if store == "us":
        fmt = "Color" + (", Widescreen" if t["anamorphic"] else "") + (", Thx" if t["thx"] else "")
        return head + "\n".join([
            '<li><b>Directors:</b> <a href="/s?field-keywords=%s">%s</a></li>' % (x(t["director"]), x(t["director"])),
            "<li><b>Format:</b> %s</li>" % fmt,
            "<li><b>Region: </b>Region %s (US and Canada)</li>" % region(t, store),
            "<li><b>Aspect Ratio:</b> %s</li>" % t["aspect"],
            '<li><b>Rated:</b> <img src="http://g-images.amazon.com/images/G/01/detail/%s.gif" alt="%s"></li>'
            % (t["rating"].lower(), x(t["rating"])),
            "<li><b>Studio:</b> %s</li>" % x(t["studio"]),
            "<li><b>DVD Release Date:</b> %s</li>" % date(t, store),
            "<li><b>Run Time:</b> %d minutes</li>" % t["runtime"],
            "<li><b>US Theatrical Release Date:</b> %s<br></li>" % t["year"],
            "<li>Available Audio Tracks: %s</li>" % audio(t, store),
            '<li><b>Genres:</b> <a href="/b?node=%s">%s</a></li>' % (x(t["genre"]), x(t["genre"])),
            "<li><b>Plot Synopsis:</b>%s</li>" % x(t["plot"]),
            '<a href="/gp/redirect.html?location=http://amazon.imdb.com/title/tt%s&amp;token=1">IMDb</a>'
            % t["imdbKey"],
            "<b>DVD Features:</b><ul>%s</ul>" % "".join("<li>%s</li>" % x(e) for e in extras(t)),
            "</body></html>"])
    if store == "uk":
        return head + "\n".join([
            '<a HREF="http://amazon.imdb.com/Title/ASIN=%s?%s">visit the Internet Movie Database</a>'
            % (t["asin"], t["imdbKey"]),
            "<font><b>Available Audio Tracks:</b>\n%s</font><br>" % audio(t, store),
            '<a href="/exec/obidos/tg/browse">Categories</a> &gt; <a href="/exec/obidos/tg/browse/-/dvd">\n%s</a>'
            % x(t["genre"]),
            "<font><b>Aspect Ratio:</b>\n%s </font><br>" % t["aspect"],
            "Number of discs: %d<br>" % len(t["discs"]),
            "<table><tr><td><b>Special Feature Information:</b></td></tr>%s</table>" % "".join(
                '<tr><td><font size="-1">&nbsp;</font></td><td><font size="-1">%s</font></td></tr>' % x(e)
                for e in extras(t)),
            "</body></html>"])
    if store == "de":
        return head + "\n".join([
            '<b>Regie:</b>\n<a href="/exec/obidos/search-handle-url/">%s</a><br>' % x(t["director"]),
            "<b>Bildformat:</b> %s" % t["aspect"],
            "<b>Sprachen:</b>\n%s<br>" % audio(t, store, ",&nbsp;"),
            "<b>DVD Erscheinungstermin:</b> %s" % date(t, store),
            "<ul><li><b>DVD Features:</b> PAL, Region 2&#149;&nbsp;<ul>%s</ul><li><b>Andere Formate:</b> DVD</li></ul>"
            % "".join("<li>%s</li>" % x(e) for e in extras(t)),
            "</body></html>"])
    return head + "\n".join([  # fr
        "<B>Format image :</B><BR>Couleur, PAL%s - %s<BR>" % (", 16/9 anamorphic" if t["anamorphic"] else "",
                                                            t["aspect"]),
        "Langues et formats sonores : %s<BR>" % audio(t, store),
        "Zone : Region %s<BR>%s" % (region(t, store), " THX" if t["thx"] else ""),
        "<b>Bonus&nbsp;:</b><br><font size=\"-1\">Disques : %d</font><br>%s<br>&#149;&nbsp;ASIN : %s"
        % (len(t["discs"]), "<br>".join(x(e) for e in extras(t)), t["asin"]),
        "</body></html>"])


def tech_page(t, store, domain):
    return "<html><body>\n" + "\n".join([
        "Theatrical Release Date: %s<br> DVD Erscheinungstermin: %s<br>" % (t["year"], date(t, store)),
        "Studio: %s<br>" % escape(t["studio"]),
        "Laufzeit: %d Minuten<br>" % t["runtime"],
        "Tonformate: %s<br>" % audio(t, store),
        "Bildformat: %s<BR>%s" % (t["aspect"], " THX" if t["thx"] else ""),
        "</body></html>"])


def cast_page(t, store, domain):
    cast = [(escape(c["actor"]), escape(c["role"])) for c in t["cast"]]
    if store == "us":
        return ("<html><body><h2>Cast with Photos</h2>\n%s\nFull Cast List\n<table><tr><td>\n%s\n"
                "</td></tr></table></body></html>" % (
                    "\n".join('<a href="/e/%s">%s</a><br /> as %s' % (a, a, r) for a, r in cast[:1]),
                    "\n".join('<a href="/e/%s">%s</a> as %s<br />' % (a, a, r) for a, r in cast[1:])))
    rows = "<BR>".join('<a href="/e/%s"><B>%s</B></a> ...<I>%s</I>' % (a, a, r) for a, r in cast)
    if store == "ca":
        return '<html><body><table><tr><td class="h1">Cast List</td><td>%s</td></tr></table><hr noshade></body></html>' % rows
    return '<html><body><font class="h1">Cast List</font> %s<hr size="1"></body></html>' % rows


def sell_page(t, store, domain):
    return ('<html><head><title>Sell Your Item</title></head><body><h1>Sell yours here: %s</h1>'
            '<form method="POST" action="/exec/varzea/sdp/sai-price/%s"><select name="condition">'
            "<option>New</option><option>Used - Like New</option><option>Used - Good</option></select>"
            '<input type="submit" value="Continue"></form></body></html>' % (escape(t["title"]), t["asin"]))


def cart(req, titles, store, domain):
    form = req.form()
    rows = []
    for key in sorted(form):
        if key.startswith("asin."):
            t = titles.get(key[5:])
            rows.append("<tr><td>%s</td><td>%s</td><td>%s</td></tr>" % (escape(t["title"]), form[key][0], escape(
                t["price"][store])) if t else "<tr><td>The item %s is not available.</td></tr>" % escape(key[5:]))
    return html(200, "<html><head><title>%s Shopping Cart</title></head><body><h1>Shopping Cart</h1>"
                     "<table>%s</table></body></html>" % (domain, "".join(rows)))


def image(path, titles):
    m = re.match(r"/images/P/(\w+)\.01\.(\w+)\.jpg$", path)
    if not m or m.group(1) not in titles:
        return 200, {"Content-Type": "image/gif"}, MISS_GIF
    w, h = SIZES.get(m.group(2), SIZES["MZZZZZZZ"])
    rgb = hashlib.md5(m.group(1).encode()).digest()[:3]
    return 200, {"Content-Type": "image/jpeg"}, jpeg(w, h, rgb)


def jpeg(w, h, rgb):
    """A baseline JPEG of one colour, w and h multiples of 8: every 8x8 block holds only its DC
    value, coded with a DC table of twelve 4-bit codes and an AC table holding EOB alone."""
    r, g, b = rgb
    ycc = (0.299 * r + 0.587 * g + 0.114 * b, 128 - 0.168736 * r - 0.331264 * g + 0.5 * b,
           128 + 0.5 * r - 0.418688 * g - 0.081312 * b)
    bits = ""
    for n in range((w // 8) * (h // 8)):
        for v in ycc:
            d = int(round(8 * (v - 128))) if n == 0 else 0
            size = abs(d).bit_length()
            bits += format(size, "04b") + (format(d if d >= 0 else d + (1 << size) - 1, "0%db" % size) if size else "") + "0"
    bits += "1" * (-len(bits) % 8)
    data = bytes(int(bits[i:i + 8], 2) for i in range(0, len(bits), 8)).replace(b"\xff", b"\xff\x00")
    seg = lambda marker, body: b"\xff" + bytes([marker]) + (len(body) + 2).to_bytes(2, "big") + body
    comps = bytes([3]) + b"".join(bytes([c, 0x11, 0]) for c in (1, 2, 3))
    return (b"\xff\xd8" + seg(0xE0, b"JFIF\x00\x01\x01\x00\x00\x01\x00\x01\x00\x00")
            + seg(0xDB, b"\x00" + b"\x01" * 64)
            + seg(0xC0, b"\x08" + h.to_bytes(2, "big") + w.to_bytes(2, "big") + comps)
            + seg(0xC4, b"\x00" + bytes([0, 0, 0, 12] + [0] * 12) + bytes(range(12))
                  + b"\x10" + bytes([1] + [0] * 15) + b"\x00")
            + seg(0xDA, b"\x03" + b"".join(bytes([c, 0]) for c in (1, 2, 3)) + b"\x00\x3f\x00")
            + data + b"\xff\xd9")
