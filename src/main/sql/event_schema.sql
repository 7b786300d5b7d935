-- Schema of an event's database (android_data/database.sqlite), read through
-- com.meldavo.provider.MultiEventContentProvider. Table names are the names that
-- DatabaseEntityHelper.getTableName returns; column names are the values of the
-- constants in com.meldavo.database.generated.EntityColumns (the lower-case constant name).
-- Times (*_epoch) are milliseconds since 1970. "access" is 1 for visible rows (PermissionsManager
-- sets it); "my_plan" = 1 marks a row as favourited in advance; "timestamp" goes with it.

CREATE TABLE EVENT (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    name TEXT,
    start_time_epoch INTEGER,
    end_time_epoch INTEGER
);

CREATE TABLE VERSION (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    version TEXT
);

CREATE TABLE SESSION (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    description TEXT,
    row_top TEXT,
    row_bottom TEXT,
    first_letter TEXT,
    start_time_epoch INTEGER,
    end_time_epoch INTEGER,
    location TEXT,
    location_title TEXT,
    moderator TEXT,
    moderator_titles TEXT,
    parent TEXT,
    recommended INTEGER DEFAULT 0,
    sponsored_by TEXT,
    track_uuid TEXT,
    track_title TEXT,
    recurring_session TEXT,
    documents TEXT,
    survey_link TEXT,
    question_link TEXT,
    voting_link TEXT,
    km_art TEXT,
    km_dozent TEXT,
    km_themenschwerpunkt TEXT,
    topics TEXT,
    meg_table_image_full_url TEXT,
    meg_basic_detail_image_full_url TEXT,
    meg_detail_image_full_url TEXT,
    meg_full_image_full_url TEXT,
    external_id TEXT,
    access INTEGER DEFAULT 1,
    my_plan INTEGER DEFAULT 0,
    timestamp TEXT
);

CREATE TABLE BOOTH (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    row_top TEXT,
    row_bottom TEXT,
    description TEXT,
    first_letter TEXT,
    location_title TEXT,
    track_uuid TEXT,
    track_title TEXT,
    first_product_category TEXT,
    recommended INTEGER DEFAULT 0,
    top_sponsor INTEGER DEFAULT 0,
    brands TEXT,
    contact_person TEXT,
    documents TEXT,
    portrait_text TEXT,
    portrait_summary TEXT,
    portrait_image_full_url TEXT,
    external_id TEXT,
    meg_table_image_full_url TEXT,
    meg_basic_detail_image_full_url TEXT,
    meg_detail_image_full_url TEXT,
    meg_full_image_full_url TEXT,
    access INTEGER DEFAULT 1,
    my_plan INTEGER DEFAULT 0,
    timestamp TEXT
);

CREATE TABLE PRODUCT (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    row_top TEXT,
    row_bottom TEXT,
    description TEXT,
    first_letter TEXT,
    first_product_category TEXT,
    booth TEXT,
    recommended INTEGER DEFAULT 0,
    documents TEXT,
    external_id TEXT,
    meg_table_image_full_url TEXT,
    meg_basic_detail_image_full_url TEXT,
    meg_detail_image_full_url TEXT,
    meg_full_image_full_url TEXT,
    access INTEGER DEFAULT 1,
    my_plan INTEGER DEFAULT 0,
    timestamp TEXT
);

CREATE TABLE PRODUCT_CATEGORY (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    row_top TEXT,
    first_letter TEXT,
    parent_uuid TEXT,
    booths TEXT,
    access INTEGER DEFAULT 1
);

CREATE TABLE PERSON (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    full_name TEXT,
    first_name TEXT,
    last_name TEXT,
    company TEXT,
    position TEXT,
    row_top TEXT,
    row_bottom TEXT,
    first_letter TEXT,
    ismoderator INTEGER DEFAULT 0,
    description TEXT,
    documents TEXT,
    external_id TEXT,
    meg_table_image_full_url TEXT,
    meg_basic_detail_image_full_url TEXT,
    meg_detail_image_full_url TEXT,
    meg_full_image_full_url TEXT,
    access INTEGER DEFAULT 1,
    my_plan INTEGER DEFAULT 0,
    timestamp TEXT
);

-- Links a session to a person; category: organizer, moderator(s), speaker(s), chair(s), author(s).
CREATE TABLE MODERATOR (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    person TEXT,
    sessionuuid TEXT,
    category TEXT
);

CREATE TABLE DOCUMENT (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    row_top TEXT,
    row_bottom TEXT,
    description TEXT,
    first_letter TEXT,
    filetype TEXT,
    file_full_url TEXT,
    access INTEGER DEFAULT 1,
    my_plan INTEGER DEFAULT 0,
    timestamp TEXT
);

CREATE TABLE BRAND (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    row_top TEXT,
    description TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    meg_basic_detail_image_full_url TEXT,
    access INTEGER DEFAULT 1,
    my_plan INTEGER DEFAULT 0,
    timestamp TEXT
);

-- color: the track colour as a decimal ARGB integer.
CREATE TABLE TRACK (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    short_title TEXT,
    color INTEGER,
    access INTEGER DEFAULT 1
);

-- A location with display_as_map = 1 is a hall map.
CREATE TABLE LOCATION (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    row_top TEXT,
    row_bottom TEXT,
    detail_title TEXT,
    description TEXT,
    annotation TEXT,
    display_as_map INTEGER DEFAULT 0,
    meg_table_image_full_url TEXT,
    meg_basic_detail_image_full_url TEXT,
    access INTEGER DEFAULT 1
);

-- title: a tapped list row's TITLE is read whatever its entity (ListViewItemClickListenerImpl).
CREATE TABLE BOOTH_LOCATION (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    booth TEXT,
    location TEXT,
    annotation TEXT,
    booth_number TEXT
);

CREATE TABLE ANNOTATION (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    label TEXT,
    location TEXT,
    map_location TEXT,
    centroid_normalized TEXT,
    svg_path_normalized TEXT,
    bounding_box_normalized TEXT
);

CREATE TABLE NODE (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    label TEXT,
    location_uuid TEXT,
    annotation_uuid TEXT,
    x_normalized REAL,
    y_normalized REAL,
    node_type TEXT
);

CREATE TABLE EDGE (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    node_a TEXT,
    node_b TEXT
);

-- Filled by the app (FavoritesNavigationUtils); edges is a comma-separated list of EDGE uuids.
CREATE TABLE SHORTEST_PATH (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    source TEXT,
    destination TEXT,
    weight REAL,
    edges TEXT,
    access INTEGER DEFAULT 1
);

-- Contact data of a BOOTH, PERSON or other row: uuid is the owner's uuid (a product uses its booth's).
-- The name and company are read from the owning row. email and website may hold several values
-- separated by spaces; phone, mobile and fax hold one number each.
CREATE TABLE CONTACT_DETAIL (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    address TEXT,
    city TEXT,
    zip TEXT,
    country TEXT,
    phone TEXT,
    mobile TEXT,
    fax TEXT,
    email TEXT,
    website TEXT,
    twitter TEXT,
    xing TEXT,
    linkedin TEXT
);

CREATE TABLE MORE_TAB (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    value TEXT,
    type TEXT,
    description TEXT,
    phone TEXT,
    email TEXT,
    website TEXT,
    item_order INTEGER,
    access INTEGER DEFAULT 1
);

-- items: space-separated uuids of rows of the table named by entity_type.
CREATE TABLE LISTS (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    entity_type TEXT,
    items TEXT,
    highlight_on_maps INTEGER DEFAULT 0,
    access INTEGER DEFAULT 1
);

CREATE TABLE EVENT_NEWS (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    description TEXT,
    summary TEXT,
    link TEXT,
    pub_date TEXT,
    image_url TEXT,
    read INTEGER DEFAULT 0,
    access INTEGER DEFAULT 1
);

CREATE TABLE EVENT_NEWS_ENCLOSURES (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    event_news_uuid TEXT,
    file_url TEXT,
    file_type TEXT
);

CREATE TABLE SURVEY (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT UNIQUE,
    title TEXT,
    survey_data TEXT,
    first_page_html TEXT,
    first_page_button_text TEXT,
    last_page_html TEXT,
    last_page_button_text TEXT,
    last_page_button_target TEXT,
    access INTEGER DEFAULT 1
);
