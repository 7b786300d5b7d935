-- Sample rows of the event "aisummit2027", which only the server holds (downloaded from the events
-- list). Times are epoch milliseconds (Europe/Berlin, 25 and 26 September 2027).

INSERT INTO EVENT (uuid, name, start_time_epoch, end_time_epoch) VALUES
 ('8b3d6f10-4c2a-4e7b-b6d1-2f9e8c7a2002', 'Applied AI Summit 2027', 1821852000000, 1821974400000);

INSERT INTO VERSION (version) VALUES ('1');

INSERT INTO TRACK (uuid, title, short_title, color) VALUES
 ('t-apps', 'AI Applications', 'APPS', -13726889);

INSERT INTO LOCATION (uuid, title, row_top, row_bottom, detail_title, description, annotation, display_as_map, meg_basic_detail_image_full_url) VALUES
 ('loc-hall-1', 'Hall 1', 'Hall 1', 'Harbour Forum', 'Hall 1', 'The main hall.', NULL, 1, '@SERVER_URL@/files/events/8b3d6f10-4c2a-4e7b-b6d1-2f9e8c7a2002/media/hall_1.png'),
 ('loc-stage', 'Main stage', 'Main stage', 'Hall 1', 'Main stage (Hall 1)', 'The stage at the front of Hall 1.', 'an-stage', 0, NULL);

INSERT INTO ANNOTATION (uuid, label, location, map_location, centroid_normalized, svg_path_normalized, bounding_box_normalized) VALUES
 ('an-b101', 'H1-05', 'loc-hall-1', 'loc-hall-1', '0.3,0.3', 'M0.2 0.2 L0.4 0.2 L0.4 0.4 L0.2 0.4 Z', '0.2,0.2,0.4,0.4'),
 ('an-stage', 'Main stage', 'loc-stage', 'loc-hall-1', '0.5,0.8', 'M0.3 0.7 L0.7 0.7 L0.7 0.9 L0.3 0.9 Z', '0.3,0.7,0.7,0.9');

INSERT INTO BOOTH (uuid, title, row_top, row_bottom, description, first_letter, location_title, track_uuid, track_title, recommended, top_sponsor) VALUES
 ('b-0101', 'VisionLab GmbH', 'VisionLab GmbH', 'Hall 1, Booth H1-05', 'Computer vision for logistics.', 'V', 'Hall 1', 't-apps', 'AI Applications', 1, 1);

INSERT INTO BOOTH_LOCATION (uuid, booth, location, annotation, booth_number) VALUES
 ('bl-0101', 'b-0101', 'loc-hall-1', 'an-b101', 'H1-05');

INSERT INTO PERSON (uuid, title, full_name, first_name, last_name, company, position, row_top, row_bottom, first_letter, ismoderator, description) VALUES
 ('p-0101', '', 'Mara Lind', 'Mara', 'Lind', 'VisionLab GmbH', 'CTO', 'Mara Lind', 'VisionLab GmbH', 'L', 1, 'Mara leads research at VisionLab.');

INSERT INTO SESSION (uuid, title, description, row_top, row_bottom, first_letter, start_time_epoch, end_time_epoch, location, location_title, moderator, moderator_titles, recommended, track_uuid, track_title) VALUES
 ('s-0101', 'Keynote: AI in the warehouse', 'Vision models that count, sort and check.', 'Keynote: AI in the warehouse', 'Main stage', 'K', 1821859200000, 1821862800000, 'loc-stage', 'Main stage', 'p-0101', 'Mara Lind', 1, 't-apps', 'AI Applications'),
 ('s-0102', 'Case studies', 'Three projects from idea to production.', 'Case studies', 'Main stage', 'C', 1821945600000, 1821949200000, 'loc-stage', 'Main stage', 'p-0101', 'Mara Lind', 0, 't-apps', 'AI Applications');

INSERT INTO MODERATOR (person, sessionuuid, category) VALUES
 ('p-0101', 's-0101', 'speaker(s)'),
 ('p-0101', 's-0102', 'moderator(s)');

INSERT INTO LISTS (uuid, title, entity_type, items, highlight_on_maps) VALUES
 ('l-0101', 'Start-ups', 'BOOTH', 'b-0101', 1);

INSERT INTO EVENT_NEWS (uuid, title, description, summary, link, pub_date, read) VALUES
 ('n-0101', 'Registration open', '<p>Registration for the summit is open.</p>', 'Registration is open.', NULL, 'Wed, 01 Sep 2027 10:00:00 +0200', 0);

INSERT INTO SURVEY (uuid, title, survey_data, first_page_html, first_page_button_text, last_page_html, last_page_button_text, last_page_button_target) VALUES
 ('sv-0101', 'Your interests',
  '{"title":"Your interests","pages":[{"name":"page1","elements":[{"name":"q-role","type":"radiogroup","title":"q_role","isRequired":true,"choices":[{"value":"engineer","text":"Engineer"},{"value":"manager","text":"Manager"}]}]}]}',
  '<p>Tell us about yourself.</p>', 'Start', '<p>Thank you!</p>', 'Done', 'meglink://attendees/collection');
