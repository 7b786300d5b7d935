-- Sample rows of the bundled event "bigdata2027". The build applies src/main/sql/event_schema.sql
-- and then these rows to make android_data/database.sqlite. Times are epoch milliseconds
-- (Europe/Berlin, 11 and 12 May 2027). @SERVER_URL@ is replaced by the stand-in server's address;
-- files under media/ of this event are served at @SERVER_URL@/files/events/<event api_key>/media/.

INSERT INTO EVENT (uuid, name, start_time_epoch, end_time_epoch) VALUES
 ('5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001', 'Big Data & AI Days 2027', 1810018800000, 1810159200000);

INSERT INTO VERSION (version) VALUES ('1');

INSERT INTO TRACK (uuid, title, short_title, color) VALUES
 ('t-data', 'Data Engineering', 'DATA', -16747320),
 ('t-ml', 'Machine Learning', 'ML', -814592);

-- Hall A is a map (display_as_map = 1); the rooms lie on it through their annotations.
INSERT INTO LOCATION (uuid, title, row_top, row_bottom, detail_title, description, annotation, display_as_map, meg_table_image_full_url, meg_basic_detail_image_full_url) VALUES
 ('loc-hall-a', 'Hall A', 'Hall A', 'Ground floor', 'Hall A', 'The exhibition hall with the booths and both session rooms.', NULL, 1,
  '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/hall_a.png', '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/hall_a.png'),
 ('loc-room-1', 'Room 1', 'Room 1', 'Hall A', 'Room 1 (Hall A)', 'The large session room.', 'an-room-1', 0, NULL, NULL),
 ('loc-room-2', 'Room 2', 'Room 2', 'Hall A', 'Room 2 (Hall A)', 'The workshop room.', 'an-room-2', 0, NULL, NULL);

-- centroid_normalized "x,y", bounding_box_normalized "left,top,right,bottom", svg_path_normalized an
-- SVG path; all in 0..1 of the hall image.
INSERT INTO ANNOTATION (uuid, label, location, map_location, centroid_normalized, svg_path_normalized, bounding_box_normalized) VALUES
 ('an-b1', 'A10', 'loc-hall-a', 'loc-hall-a', '0.2,0.25', 'M0.1 0.15 L0.3 0.15 L0.3 0.35 L0.1 0.35 Z', '0.1,0.15,0.3,0.35'),
 ('an-b2', 'A20', 'loc-hall-a', 'loc-hall-a', '0.5,0.25', 'M0.4 0.15 L0.6 0.15 L0.6 0.35 L0.4 0.35 Z', '0.4,0.15,0.6,0.35'),
 ('an-b3', 'A30', 'loc-hall-a', 'loc-hall-a', '0.8,0.25', 'M0.7 0.15 L0.9 0.15 L0.9 0.35 L0.7 0.35 Z', '0.7,0.15,0.9,0.35'),
 ('an-room-1', 'Room 1', 'loc-room-1', 'loc-hall-a', '0.25,0.75', 'M0.1 0.6 L0.4 0.6 L0.4 0.9 L0.1 0.9 Z', '0.1,0.6,0.4,0.9'),
 ('an-room-2', 'Room 2', 'loc-room-2', 'loc-hall-a', '0.75,0.75', 'M0.6 0.6 L0.9 0.6 L0.9 0.9 L0.6 0.9 Z', '0.6,0.6,0.9,0.9');

INSERT INTO BOOTH (uuid, title, row_top, row_bottom, description, first_letter, location_title, track_uuid, track_title, first_product_category, recommended, top_sponsor, brands, contact_person, documents, portrait_text, portrait_summary, portrait_image_full_url, external_id, meg_table_image_full_url, meg_basic_detail_image_full_url, meg_full_image_full_url) VALUES
 ('b-0001', 'DataForge GmbH', 'DataForge GmbH', 'Hall A, Booth A10', 'DataForge builds streaming data platforms for industry.', 'D', 'Hall A', 't-data', 'Data Engineering', 'Data platforms', 1, 1, 'br-0001', 'p-0003', 'd-0001',
  'Founded in 2015, DataForge runs data pipelines for more than 200 plants.', 'Streaming data platforms', '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/logo_dataforge.png', 'EXT-1001',
  '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/logo_dataforge.png', '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/logo_dataforge.png',
  '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/logo_dataforge.png'),
 ('b-0002', 'NeuralWorks AG', 'NeuralWorks AG', 'Hall A, Booth A20', 'NeuralWorks trains and serves machine learning models.', 'N', 'Hall A', 't-ml', 'Machine Learning', 'Software', 0, 0, 'br-0002', NULL, NULL,
  NULL, NULL, NULL, 'EXT-1002',
  '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/logo_neuralworks.png', '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/logo_neuralworks.png', NULL),
 ('b-0003', 'Quantum Insights Ltd', 'Quantum Insights Ltd', 'Hall A, Booth A30', 'A start-up for dashboards on live data.', 'Q', 'Hall A', 't-data', 'Data Engineering', 'Analytics', 0, 0, NULL, NULL, NULL,
  NULL, NULL, NULL, 'EXT-1003', NULL, NULL, NULL);

INSERT INTO BOOTH_LOCATION (uuid, booth, location, annotation, booth_number) VALUES
 ('bl-0001', 'b-0001', 'loc-hall-a', 'an-b1', 'A10'),
 ('bl-0002', 'b-0002', 'loc-hall-a', 'an-b2', 'A20'),
 ('bl-0003', 'b-0003', 'loc-hall-a', 'an-b3', 'A30');

INSERT INTO BRAND (uuid, title, row_top, description, first_letter) VALUES
 ('br-0001', 'ForgeStream', 'ForgeStream', 'The streaming engine of DataForge.', 'F'),
 ('br-0002', 'NeuralKit', 'NeuralKit', 'Model serving toolkit by NeuralWorks.', 'N');

INSERT INTO PRODUCT_CATEGORY (uuid, title, row_top, first_letter, parent_uuid, booths) VALUES
 ('pc-0001', 'Software', 'Software', 'S', NULL, 'b-0001 b-0002'),
 ('pc-0002', 'Data platforms', 'Data platforms', 'D', 'pc-0001', 'b-0001'),
 ('pc-0003', 'Analytics', 'Analytics', 'A', '', 'b-0003');

INSERT INTO PRODUCT (uuid, title, row_top, row_bottom, description, first_letter, first_product_category, booth, recommended, documents, external_id, meg_table_image_full_url) VALUES
 ('pr-0001', 'StreamPipe', 'StreamPipe', 'DataForge GmbH', 'Managed pipelines from sensor to warehouse.', 'S', 'Data platforms', 'b-0001', 1, 'd-0001', 'EXT-P1', NULL),
 ('pr-0002', 'ModelHub', 'ModelHub', 'NeuralWorks AG', 'A registry for trained models.', 'M', 'Software', 'b-0002', 0, NULL, 'EXT-P2', NULL),
 ('pr-0003', 'InsightBoard', 'InsightBoard', 'Quantum Insights Ltd', 'Live dashboards in the browser.', 'I', 'Analytics', 'b-0003', 0, NULL, 'EXT-P3', NULL);

INSERT INTO PERSON (uuid, title, full_name, first_name, last_name, company, position, row_top, row_bottom, first_letter, ismoderator, description, documents, meg_table_image_full_url, meg_basic_detail_image_full_url) VALUES
 ('p-0001', 'Dr.', 'Dr. Anna Keller', 'Anna', 'Keller', 'University of Potsdam', 'Professor of Data Science', 'Dr. Anna Keller', 'University of Potsdam', 'K', 1, 'Anna researches data systems at scale.', NULL,
  '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/person_keller.png', '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/person_keller.png'),
 ('p-0002', '', 'Ben Ortiz', 'Ben', 'Ortiz', 'NeuralWorks AG', 'Head of ML Platform', 'Ben Ortiz', 'NeuralWorks AG', 'O', 1, 'Ben builds the ML platform of NeuralWorks.', 'd-0002', NULL, NULL),
 ('p-0003', '', 'Clara Nguyen', 'Clara', 'Nguyen', 'DataForge GmbH', 'Sales Director', 'Clara Nguyen', 'DataForge GmbH', 'N', 0, 'Your contact at DataForge.', NULL, NULL, NULL);

INSERT INTO SESSION (uuid, title, description, row_top, row_bottom, first_letter, start_time_epoch, end_time_epoch, location, location_title, moderator, moderator_titles, parent, recommended, sponsored_by, track_uuid, track_title, recurring_session, documents, survey_link, question_link, voting_link, external_id, topics) VALUES
 ('s-0001', 'Opening keynote: Data at scale', 'How data platforms grew from batch jobs to streams.', 'Opening keynote: Data at scale', 'Room 1', 'O', 1810020600000, 1810023300000, 'loc-room-1', 'Room 1', 'p-0001', 'Dr. Anna Keller', NULL, 1, NULL, 't-data', 'Data Engineering', NULL, NULL,
  'meglink://events/bigdata2027/surveys/sv-0001', NULL, NULL, 'EXT-S1', 'Streaming,80|Data platforms,40|'),
 ('s-0002', 'Hands-on: Feature stores', 'Build a feature store in one hour.', 'Hands-on: Feature stores', 'Room 2', 'H', 1810026000000, 1810029600000, 'loc-room-2', 'Room 2', 'p-0002', 'Ben Ortiz', NULL, 0, NULL, 't-ml', 'Machine Learning', NULL, 'd-0002',
  NULL, 'mailto:questions@example.org', NULL, 'EXT-S2', NULL),
 ('s-0003', 'Panel: Responsible AI', 'Speakers from research and industry on fair models.', 'Panel: Responsible AI', 'Room 1', 'P', 1810108800000, 1810112400000, 'loc-room-1', 'Room 1', 'p-0001 p-0002', 'Dr. Anna Keller, Ben Ortiz', NULL, 0, 'b-0002', 't-ml', 'Machine Learning', NULL, NULL,
  NULL, NULL, 'https://www.example.org/vote', 'EXT-S3', NULL),
 ('s-0004', 'Workshop: Streaming analytics', 'From events to dashboards in an afternoon.', 'Workshop: Streaming analytics', 'Room 2', 'W', 1810123200000, 1810128600000, 'loc-room-2', 'Room 2', 'p-0002', 'Ben Ortiz', NULL, 1, 'b-0001', 't-data', 'Data Engineering', NULL, 'd-0001',
  NULL, NULL, NULL, 'EXT-S4', NULL),
 ('s-0005', 'Workshop part 1: Setting up', 'Install the tools and load the sample data.', 'Workshop part 1: Setting up', 'Room 2', 'W', 1810123200000, 1810125000000, 'loc-room-2', 'Room 2', 'p-0002', 'Ben Ortiz', 's-0004', 0, NULL, 't-data', 'Data Engineering', NULL, NULL,
  NULL, NULL, NULL, 'EXT-S5', NULL);

INSERT INTO MODERATOR (person, sessionuuid, category) VALUES
 ('p-0001', 's-0001', 'speaker(s)'),
 ('p-0002', 's-0002', 'speaker(s)'),
 ('p-0001', 's-0003', 'moderator(s)'),
 ('p-0002', 's-0003', 'speaker(s)'),
 ('p-0002', 's-0004', 'chair(s)'),
 ('p-0002', 's-0005', 'speaker(s)');

INSERT INTO DOCUMENT (uuid, title, row_top, row_bottom, description, first_letter, filetype, file_full_url) VALUES
 ('d-0001', 'DataForge whitepaper', 'DataForge whitepaper', 'PDF', 'Streaming data platforms explained.', 'D', 'pdf', '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/whitepaper.pdf'),
 ('d-0002', 'Feature store slides', 'Feature store slides', 'PDF', 'Slides of the hands-on session.', 'F', 'pdf', '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/slides.pdf');

INSERT INTO CONTACT_DETAIL (uuid, address, city, zip, country, phone, mobile, fax, email, website, twitter, xing, linkedin) VALUES
 ('b-0001', 'Beispielstrasse 1', 'Berlin', '10115', 'Germany', '+49 30 1234567', NULL, '+49 30 1234568', 'info@dataforge.example', 'https://www.example.org/dataforge', 'dataforge', NULL, NULL),
 ('b-0002', 'Musterweg 5', 'Munich', '80331', 'Germany', '+49 89 7654321', NULL, NULL, 'hello@neuralworks.example', 'https://www.example.org/neuralworks', NULL, NULL, NULL),
 ('p-0003', NULL, 'Berlin', NULL, 'Germany', '+49 30 1234569', '+49 170 1234567', NULL, 'clara.nguyen@dataforge.example', NULL, NULL, 'Clara_Nguyen', 'claranguyen');

INSERT INTO MORE_TAB (uuid, title, value, type, description, phone, email, website, item_order) VALUES
 ('mt-0001', 'About the event', NULL, 'detail', '<h2>Big Data &amp; AI Days</h2><p>Two days of talks, workshops and an exhibition.</p>', '+49 30 5550000', 'info@example.org', 'https://www.example.org/bigdata2027', 1),
 ('mt-0002', 'Event website', 'https://www.example.org/bigdata2027', 'link', NULL, NULL, NULL, NULL, 2),
 ('mt-0003', 'Hotline', '+49 30 5550001', 'phone', NULL, '+49 30 5550001', NULL, NULL, 3),
 ('mt-0004', 'Venue plan', '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/hall_a.png', 'image', NULL, NULL, NULL, NULL, 4);

INSERT INTO LISTS (uuid, title, entity_type, items, highlight_on_maps) VALUES
 ('l-0001', 'Start-ups', 'BOOTH', 'b-0003 b-0002', 1);

INSERT INTO EVENT_NEWS (uuid, title, description, summary, link, pub_date, image_url, read) VALUES
 ('n-0001', 'Programme online', '<p>The full programme of both days is now in the app.</p>', 'The programme is online.', 'https://www.example.org/news/programme', 'Tue, 04 May 2027 09:00:00 +0200',
  '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/news_programme.png', 0),
 ('n-0002', 'Workshop seats left', '<p>A few seats are left in the streaming workshop.</p>', 'Seats left in the workshop.', NULL, 'Mon, 10 May 2027 16:30:00 +0200', NULL, 0);

INSERT INTO EVENT_NEWS_ENCLOSURES (event_news_uuid, file_url, file_type) VALUES
 ('n-0001', '@SERVER_URL@/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/slides.pdf', 'application/pdf');

-- Routing graph on Hall A: the entrance, one node per booth and room, edges between them.
INSERT INTO NODE (uuid, label, location_uuid, annotation_uuid, x_normalized, y_normalized, node_type) VALUES
 ('nd-entrance', 'Main entrance', 'loc-hall-a', NULL, 0.5, 0.98, 'entrance'),
 ('nd-hub', 'Aisle', 'loc-hall-a', NULL, 0.5, 0.5, 'path'),
 ('nd-b1', 'A10', 'loc-hall-a', 'an-b1', 0.2, 0.4, 'booth'),
 ('nd-b2', 'A20', 'loc-hall-a', 'an-b2', 0.5, 0.4, 'booth'),
 ('nd-b3', 'A30', 'loc-hall-a', 'an-b3', 0.8, 0.4, 'booth'),
 ('nd-room-1', 'Room 1', 'loc-hall-a', 'an-room-1', 0.25, 0.58, 'room'),
 ('nd-room-2', 'Room 2', 'loc-hall-a', 'an-room-2', 0.75, 0.58, 'room');

INSERT INTO EDGE (uuid, node_a, node_b) VALUES
 ('e-01', 'nd-entrance', 'nd-hub'),
 ('e-02', 'nd-hub', 'nd-b2'),
 ('e-03', 'nd-b2', 'nd-b1'),
 ('e-04', 'nd-b2', 'nd-b3'),
 ('e-05', 'nd-hub', 'nd-room-1'),
 ('e-06', 'nd-hub', 'nd-room-2');

-- survey_data is read with Gson into nativenetworking.json.SurveyData; question titles are i18n keys
-- (<title>_survey, <title>_profile, <title>_matching).
INSERT INTO SURVEY (uuid, title, survey_data, first_page_html, first_page_button_text, last_page_html, last_page_button_text, last_page_button_target) VALUES
 ('sv-0001', 'Your interests',
  '{"title":"Your interests","pages":[{"name":"page1","elements":[{"name":"q-role","type":"radiogroup","title":"q_role","isRequired":true,"choices":[{"value":"engineer","text":"Engineer"},{"value":"manager","text":"Manager"},{"value":"researcher","text":"Researcher"}]},{"name":"q-interests","type":"checkbox","title":"q_interests","isRequired":false,"choices":[{"value":"streaming","text":"Streaming"},{"value":"ml","text":"Machine learning"},{"value":"bi","text":"Business intelligence"}]}]},{"name":"page2","elements":[{"name":"q-rating","type":"rating","title":"q_rating","isRequired":false,"mininumRateDescription":"Poor","maximumRateDescription":"Great","choices":[{"value":"1","text":"1"},{"value":"2","text":"2"},{"value":"3","text":"3"},{"value":"4","text":"4"},{"value":"5","text":"5"}]},{"name":"q-topics","type":"matrix","title":"q_topics","isRequired":false,"choices":[],"columns":[{"value":"low","text":"Low"},{"value":"medium","text":"Medium"},{"value":"high","text":"High"}],"rows":[{"value":"q-topics-privacy","text":"Data privacy"},{"value":"q-topics-mlops","text":"MLOps"}]},{"name":"q-comment","type":"comment","title":"q_comment","isRequired":false}]}]}',
  '<p>Tell us what you are interested in, so we can match you with other attendees.</p>', 'Start', '<p>Thank you!</p>', 'Done', 'meglink://attendees/collection');
