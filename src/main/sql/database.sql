-- The database that ships as res/raw/data (built by build_database.py). FileManager copies it to
-- databases/database on first run, and DatabaseHelper opens it at version 1, which must match
-- user_version below. Tables and columns are the ones ApplicationDatabaseAdapter and the managers
-- read and write; several columns hold fields whose names differ (see insertShoppingListItem).

PRAGMA user_version = 1;

-- Shopping list products: circular items (item_type 2), featured products (5) and
-- customer-defined or recipe items.
CREATE TABLE SL_PRODUCTS (
    _id INTEGER PRIMARY KEY,
    item_type INTEGER,
    name TEXT,
    description TEXT,
    brand TEXT,
    source TEXT,
    amount INTEGER,
    dirty_bit INTEGER,
    checked_on INTEGER,
    id_sl_category INTEGER,
    id_mwg INTEGER,
    id_pig TEXT,
    id_pseudo_store TEXT,
    id_store TEXT,
    comments TEXT,
    date_expires TEXT,
    date_modified TEXT,
    int_start_date TEXT,
    int_end_date TEXT,
    int_display_end_date TEXT,
    image TEXT,
    thumbnail TEXT,
    price TEXT,
    unit_price TEXT,
    regular_price TEXT,
    sku TEXT,
    size TEXT
);

-- Coupons on the shopping list (item_type 0).
CREATE TABLE SL_COUPONS (
    _id INTEGER PRIMARY KEY,
    item_type INTEGER,
    coupon_id TEXT,
    category_id INTEGER,
    name TEXT,
    description TEXT,
    source TEXT,
    value TEXT,
    summary TEXT,
    vendor TEXT,
    image_url TEXT,
    brand TEXT,
    state TEXT,
    is_removable TEXT,
    target TEXT,
    expiration_date TEXT,
    count INTEGER,
    dirty_bit INTEGER,
    checked_on INTEGER
);

-- Rewards on the shopping list (item_type 1); POINTS and TRANSACTIONS rows point to _id.
CREATE TABLE SL_REWARDS (
    _id INTEGER PRIMARY KEY,
    item_type INTEGER,
    category_id INTEGER,
    type INTEGER,
    name TEXT,
    description TEXT,
    source TEXT,
    message TEXT,
    start_date TEXT,
    end_date TEXT,
    total_amount TEXT,
    total_amount_label TEXT,
    expiration_amount TEXT,
    expiration_amount_label TEXT,
    limit_value TEXT,
    limit_label TEXT,
    text_string TEXT,
    program_link TEXT,
    program_link_label TEXT,
    image_url TEXT
);

CREATE TABLE POINTS (
    _id INTEGER PRIMARY KEY,
    reward_id INTEGER,
    amount REAL,
    expiration TEXT
);

CREATE TABLE TRANSACTIONS (
    _id INTEGER PRIMARY KEY,
    reward_id INTEGER,
    transaction_date TEXT,
    retailer TEXT,
    points TEXT
);

-- Shopping list categories; replaced by the downloaded list (SpecialsListManager).
CREATE TABLE CATEGORIES (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    product_count INTEGER
);

CREATE TABLE STORES (
    _id INTEGER PRIMARY KEY,
    store_id TEXT,
    pseudo_id TEXT,
    sister_store_id TEXT,
    sister_pseudo_id TEXT,
    name TEXT,
    address TEXT,
    city TEXT,
    state TEXT,
    zip TEXT,
    phone TEXT,
    hours TEXT,
    latitude REAL,
    longitude REAL,
    distance REAL,
    store_services TEXT,
    mwg_service_names TEXT,
    mwg_service_uris TEXT
);

-- The registration state list (UserManager.getStates), read in row order.
CREATE TABLE STATES (
    _id INTEGER PRIMARY KEY,
    code TEXT,
    name TEXT
);

-- A single row: how often and when the new-version alert was last shown (StartUpManager).
CREATE TABLE SETTINGS (
    new_version_display_number INTEGER,
    new_version_display_date TEXT
);

INSERT INTO SETTINGS (new_version_display_number, new_version_display_date) VALUES (0, NULL);

-- ShoppingListManager.getCategories needs at least one row before the list is downloaded: the
-- default "Other" category, whose id the app configuration's AddItemDefaultCategoryID names.
INSERT INTO CATEGORIES (_id, name, product_count) VALUES (0, 'Other', 0);

INSERT INTO STATES (code, name) VALUES
    ('AL', 'Alabama'),
    ('AK', 'Alaska'),
    ('AZ', 'Arizona'),
    ('AR', 'Arkansas'),
    ('CA', 'California'),
    ('CO', 'Colorado'),
    ('CT', 'Connecticut'),
    ('DE', 'Delaware'),
    ('DC', 'District of Columbia'),
    ('FL', 'Florida'),
    ('GA', 'Georgia'),
    ('HI', 'Hawaii'),
    ('ID', 'Idaho'),
    ('IL', 'Illinois'),
    ('IN', 'Indiana'),
    ('IA', 'Iowa'),
    ('KS', 'Kansas'),
    ('KY', 'Kentucky'),
    ('LA', 'Louisiana'),
    ('ME', 'Maine'),
    ('MD', 'Maryland'),
    ('MA', 'Massachusetts'),
    ('MI', 'Michigan'),
    ('MN', 'Minnesota'),
    ('MS', 'Mississippi'),
    ('MO', 'Missouri'),
    ('MT', 'Montana'),
    ('NE', 'Nebraska'),
    ('NV', 'Nevada'),
    ('NH', 'New Hampshire'),
    ('NJ', 'New Jersey'),
    ('NM', 'New Mexico'),
    ('NY', 'New York'),
    ('NC', 'North Carolina'),
    ('ND', 'North Dakota'),
    ('OH', 'Ohio'),
    ('OK', 'Oklahoma'),
    ('OR', 'Oregon'),
    ('PA', 'Pennsylvania'),
    ('RI', 'Rhode Island'),
    ('SC', 'South Carolina'),
    ('SD', 'South Dakota'),
    ('TN', 'Tennessee'),
    ('TX', 'Texas'),
    ('UT', 'Utah'),
    ('VT', 'Vermont'),
    ('VA', 'Virginia'),
    ('WA', 'Washington'),
    ('WV', 'West Virginia'),
    ('WI', 'Wisconsin'),
    ('WY', 'Wyoming');
