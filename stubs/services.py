"""Stand-in for the film database, the title service, the update check, and the share and
bug-report uploads; see standin.py."""


def handle(req, catalog, store_dir):
    return None
