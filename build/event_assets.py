#!/usr/bin/env python3
"""Makes the app's bundled assets from the readable event sources (src/main/event-sources).

  event_assets.py assets SOURCES SCHEMA OUTDIR PORT
      OUTDIR/app_config.json, OUTDIR/android_app_config.tar and OUTDIR/android_events_content.tar
      (the events named in SOURCES/bundled.txt). PORT is the stand-in server's port; the
      environment variable STUB_SERVER_PORT overrides it. "@SERVER_URL@" in the sources' JSON, SQL
      and HTML files becomes http://127.0.0.1:PORT.
  event_assets.py db SCHEMA DATA_SQL OUT SERVER_URL
      only the event database: SCHEMA, then the sample rows of DATA_SQL (used by stubs/server).

Layout of the archives, as EventsManager and PackageManager unpack them:
  android_app_config.tar       android_app_config/config.json and its images
  android_events_content.tar   <identifier>.tar for each bundled event, holding
                               <identifier>/android_<name>.tar for each sub-package, holding
                               android_<name>/config.json and its files
                               (android_data/database.sqlite built from SCHEMA + android_data/data.sql)
"""
import gzip
import io
import os
import sqlite3
import sys
import tarfile
import tempfile

PLACEHOLDER = "@SERVER_URL@"
FILLED = (".json", ".sql", ".html")


def file_bytes(path, server_url):
    with open(path, "rb") as f:
        data = f.read()
    if path.endswith(FILLED):
        data = data.replace(PLACEHOLDER.encode(), server_url.encode())
    return data


def build_database(schema, data_sql, server_url):
    fd, path = tempfile.mkstemp(suffix=".sqlite")
    os.close(fd)
    os.remove(path)
    try:
        db = sqlite3.connect(path)
        with open(schema, encoding="utf-8") as f:
            db.executescript(f.read())
        if os.path.exists(data_sql):
            db.executescript(file_bytes(data_sql, server_url).decode("utf-8"))
        db.commit()
        db.close()
        with open(path, "rb") as f:
            return f.read()
    finally:
        if os.path.exists(path):
            os.remove(path)


def add(tar, name, data):
    folder = name.rsplit("/", 1)[0] if "/" in name else None
    if folder and folder not in tar.getnames():
        add_folder(tar, folder)
    info = tarfile.TarInfo(name)
    info.size = len(data)
    info.mode = 0o644
    tar.addfile(info, io.BytesIO(data))


def add_folder(tar, folder):
    if "/" in folder and folder.rsplit("/", 1)[0] not in tar.getnames():
        add_folder(tar, folder.rsplit("/", 1)[0])
    info = tarfile.TarInfo(folder)
    info.type = tarfile.DIRTYPE
    info.mode = 0o755
    tar.addfile(info)


def tar_bytes(entries, compress):
    buf = io.BytesIO()
    with tarfile.open(fileobj=buf, mode="w", format=tarfile.USTAR_FORMAT) as tar:
        for name, data in entries:
            add(tar, name, data)
    data = buf.getvalue()
    return gzip.compress(data, mtime=0) if compress else data


def folder_entries(folder, prefix, server_url):
    """(archive name, bytes) for every file under folder, sorted, named prefix/relative path."""
    entries = []
    for root, dirs, files in os.walk(folder):
        dirs.sort()
        for name in sorted(files):
            path = os.path.join(root, name)
            rel = os.path.relpath(path, folder).replace(os.sep, "/")
            entries.append((prefix + "/" + rel, file_bytes(path, server_url)))
    return entries


def subpackage(event_dir, name, schema, server_url, compress):
    folder = os.path.join(event_dir, name)
    entries = [e for e in folder_entries(folder, name, server_url) if not e[0].endswith(".sql")]
    if name == "android_data":
        db = build_database(schema, os.path.join(folder, "data.sql"), server_url)
        entries.append((name + "/database.sqlite", db))
    return tar_bytes(entries, compress)


def event_archive(event_dir, identifier, schema, server_url, compress):
    """<identifier>.tar(.gz): one android_*.tar(.gz) per sub-package folder of event_dir."""
    suffix = ".tar.gz" if compress else ".tar"
    entries = []
    for name in sorted(os.listdir(event_dir)):
        if name.startswith("android_") and os.path.isdir(os.path.join(event_dir, name)):
            entries.append((identifier + "/" + name + suffix, subpackage(event_dir, name, schema, server_url, compress)))
    return tar_bytes(entries, compress)


def write(path, data):
    with open(path, "wb") as f:
        f.write(data)


def assets(sources, schema, outdir, port):
    port = os.environ.get("STUB_SERVER_PORT") or port
    server_url = "http://127.0.0.1:%s" % port
    os.makedirs(outdir, exist_ok=True)
    write(os.path.join(outdir, "app_config.json"), file_bytes(os.path.join(sources, "app_config.json"), server_url))
    app_config = folder_entries(os.path.join(sources, "android_app_config"), "android_app_config", server_url)
    write(os.path.join(outdir, "android_app_config.tar"), tar_bytes(app_config, False))
    with open(os.path.join(sources, "bundled.txt"), encoding="utf-8") as f:
        bundled = [line.strip() for line in f if line.strip() and not line.startswith("#")]
    events = [(i + ".tar", event_archive(os.path.join(sources, "events", i), i, schema, server_url, False)) for i in bundled]
    write(os.path.join(outdir, "android_events_content.tar"), tar_bytes(events, False))


if __name__ == "__main__":
    if len(sys.argv) == 6 and sys.argv[1] == "assets":
        assets(*sys.argv[2:])
    elif len(sys.argv) == 6 and sys.argv[1] == "db":
        write(sys.argv[4], build_database(sys.argv[2], sys.argv[3], sys.argv[5]))
    else:
        sys.exit(__doc__)
