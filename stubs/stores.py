"""Stand-in for the online stores (US, UK, DE, FR, CA) and their cover images; see standin.py."""


def handle(req, catalog, store_dir):
    return None
